/*
 * Exposes three drawable resource ids from the R class as constants for the account screens.
 */
package com.session.account;

public final class ResourceIds {
    public static final int call = R.drawable.call;

    public static final int ic_email_gray = R.drawable.ic_email_gray;

    public static final int ic_qr = R.drawable.ic_qr;
}
