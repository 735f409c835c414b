package com.session.chat;

public final class NotifyResourceIds {
    /**
     * Exposes R.raw.notify_short under this class so the chat code can refer to it.
     */
    public static final int notify_short  = com.session.core.R.raw.notify_short;
}
