package com.session.chat;

public final class NotifyResourceIds {
    /**
     * A constant literal, so javac inlines it into callers. Changing it requires recompiling them.
     */
    public static final int notify_short  = 2131820550;
}
