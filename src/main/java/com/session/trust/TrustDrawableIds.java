/*
 * Exposes the gray spinner-arrow drawable resource id as a plain int constant.
 */
package com.session.trust;

public final class TrustDrawableIds {
    public static final int ic_spinner_arrow_gray = R.drawable.ic_spinner_arrow_gray;

}
