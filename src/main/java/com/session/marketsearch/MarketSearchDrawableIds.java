package com.session.marketsearch;

/**
 * Plain int ids that must be kept in step with the drawables by hand.
 */
public final class MarketSearchDrawableIds {
    public static final int arrow_alt_down_accent     = 2131230833;
    public static final int arrow_alt_up_accent       = 2131230834;
    public static final int ic_spinner_accent_arrow   = 2131231027;
}
