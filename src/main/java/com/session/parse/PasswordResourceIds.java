/*
 * Holds two fixed integer resource identifiers, named for the admin and moderator passwords.
 */
package com.session.parse;

public final class PasswordResourceIds {
    public static final int admin_password = 2131886110;
    public static final int moderator_password = 2131886218;
}
