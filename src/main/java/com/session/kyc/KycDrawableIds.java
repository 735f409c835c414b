/*
 * Exposes one generated drawable id as a public constant of the same name.
 */
package com.session.kyc;

public final class KycDrawableIds {
    public static final int dash_line_gray = R.drawable.dash_line_gray;
}
