package com.session.notifications;

/**
 * Exposes R.drawable.attach under this class for the notifications code.
 */
public final class NotificationDrawableIds {
    public static final int attach = com.session.core.R.drawable.attach;
}
