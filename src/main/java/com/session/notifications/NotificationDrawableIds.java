package com.session.notifications;

/**
 * Plain int id, kept in step with the drawable by hand.
 */
public final class NotificationDrawableIds {
    public static final int attach = 2131230837;
}
