package com.session.marketsearch;

import com.session.core.R;

/**
 * Drawable ids from the generated R class, one constant per drawable under the same name.
 */
public final class MarketSearchDrawableIds {
    public static final int arrow_alt_down_accent     = R.drawable.arrow_alt_down_accent;
    public static final int arrow_alt_up_accent       = R.drawable.arrow_alt_up_accent;
    public static final int ic_spinner_accent_arrow   = R.drawable.ic_spinner_accent_arrow;
}
