package com.session.market;

/**
 * Plain int constants standing in for drawable resource references. Nothing ties a value to the
 * drawable it names, so a changed resource id has to be copied here by hand.
 */
public final class MarketDrawableIds {
    public static final int arrowfirstline        = 2131230836;
    public static final int ic_action_share       = 2131230988;
    public static final int ic_delete_black       = 2131230998;
    public static final int ic_market_present_empty = 2131231006;
    public static final int ic_open_in_new_white_24dp = 2131231015;
    public static final int ic_spinner_arrow      = 2131231028;
    public static final int ic_spinner_arrow_gray = 2131231029;
    public static final int icon_call_accent      = 2131231033;
    public static final int icon_chat_accent      = 2131231034;
    public static final int icon_copy_accent      = 2131231035;
    public static final int img_edit_mode_goods   = 2131231036;
    public static final int minusproduct          = 2131231046;
    public static final int plusproduct           = 2131231068;
    public static final int receipt_bkg_bottom    = 2131231084;
    public static final int receipt_bkg_center    = 2131231085;
    public static final int receipt_bkg_top       = 2131231086;
    public static final int sessia_balance        = 2131231094;
}
