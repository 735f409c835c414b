/*
 * Maps each drawable used by the market code to the id of the same-named drawable in the core
 * module's R class, so market code names its images through this class. Each value is copied from
 * R when this class is initialized. Renaming or deleting a drawable in the core resources breaks
 * the matching line here at compile time, and a new drawable needs its own constant under the same
 * name.
 */
package com.session.market;

import com.session.core.R;

/**
 * Drawable ids from the generated R class, one constant per drawable under the same name.
 */
public final class MarketDrawableIds {
    public static final int arrowfirstline        = R.drawable.arrowfirstline;
    public static final int ic_action_share       = R.drawable.ic_action_share;
    public static final int ic_delete_black       = R.drawable.ic_delete_black;
    public static final int ic_market_present_empty = R.drawable.ic_market_present_empty;
    public static final int ic_open_in_new_white_24dp = R.drawable.ic_open_in_new_white_24dp;
    public static final int ic_spinner_arrow      = R.drawable.ic_spinner_arrow;
    public static final int ic_spinner_arrow_gray = R.drawable.ic_spinner_arrow_gray;
    public static final int icon_call_accent      = R.drawable.icon_call_accent;
    public static final int icon_chat_accent      = R.drawable.icon_chat_accent;
    public static final int icon_copy_accent      = R.drawable.icon_copy_accent;
    public static final int img_edit_mode_goods   = R.drawable.img_edit_mode_goods;
    public static final int minusproduct          = R.drawable.minusproduct;
    public static final int plusproduct           = R.drawable.plusproduct;
    public static final int receipt_bkg_bottom    = R.drawable.receipt_bkg_bottom;
    public static final int receipt_bkg_center    = R.drawable.receipt_bkg_center;
    public static final int receipt_bkg_top       = R.drawable.receipt_bkg_top;
    public static final int sessia_balance        = R.drawable.sessia_balance;
}
