/*
 * Holds 62 int constants. Every name but edit_card_secure_keyboard starts with acq_. The fields
 * are declared in sorted name order, and the static block assigns them in that same order, with
 * values rising along the list. Since the values come from the static initializer, they are not
 * constant expressions. Readers get them at run time, after class initialization, and they cannot
 * be used as switch case labels or in annotations.
 */
package acquiring.resources;

public final class ViewIds {

    public static final int  acq_3ds_wv;
    public static final int  acq_activity_background_layout;
    public static final int  acq_activity_bottom_container;
    public static final int  acq_activity_fl_container;
    /**
     * Names after the acq_ prefix group by their next word, such as acq_activity_, acq_error_,
     * acq_item_card_, acq_nfc_, acq_payment_, acq_qr_ and acq_sbp_banks_. A new field keeps to the
     * sorted order when placed beside its group.
     */
    public static final int  acq_add_card;
    public static final int  acq_attach_btn_attach;
    public static final int  acq_attach_tv_label;
    public static final int  acq_banks_not_found_description;
    public static final int  acq_banks_not_found_title;
    public static final int  acq_bottom_container;
    public static final int  acq_browser_button;
    public static final int  acq_button_fps_logo_en;
    public static final int  acq_button_fps_logo_with_text;
    public static final int  acq_card_list;
    public static final int  acq_confirm_button;
    public static final int  acq_content;
    public static final int  acq_delete_card;
    public static final int  acq_edit_card;
    public static final int  acq_error_btn_try_again;
    public static final int  acq_error_ll_container;
    public static final int  acq_error_tv_message;
    public static final int  acq_item_card_background;
    public static final int  acq_item_card_date;
    public static final int  acq_item_card_logo;
    public static final int  acq_item_card_more;
    public static final int  acq_item_card_number;
    public static final int  acq_item_sbp_bank_checkmark;
    public static final int  acq_item_sbp_bank_logo;
    public static final int  acq_item_sbp_bank_number;
    public static final int  acq_loop_btn_check;
    public static final int  acq_loop_et_amount;
    public static final int  acq_loop_tv_title;
    public static final int  acq_nfc_btn_close;
    public static final int  acq_nfc_ll_root;
    public static final int  acq_nfc_tv_description;
    /**
     * The acq_payment_ group is the largest, running from acq_payment_btn_fps_pay to
     * acq_payment_viewpager. Its assignments in the static block appear in the same order.
     */
    public static final int  acq_payment_btn_fps_pay;
    public static final int  acq_payment_btn_pay;
    public static final int  acq_payment_email_tv_hint;
    public static final int  acq_payment_et_email;
    public static final int  acq_payment_fps_text;
    public static final int  acq_payment_page_indicator;
    public static final int  acq_payment_tv_amount;
    public static final int  acq_payment_tv_amount_label;
    public static final int  acq_payment_tv_or;
    public static final int  acq_payment_tv_order_description;
    public static final int  acq_payment_tv_order_title;
    public static final int  acq_payment_viewpager;
    public static final int  acq_progressbar;
    public static final int  acq_qr_share;
    public static final int  acq_qr_tv_amount;
    public static final int  acq_qr_tv_amount_label;
    public static final int  acq_qr_tv_order_description;
    public static final int  acq_qr_tv_order_title;
    public static final int  acq_sbp_banks_btn_continue;
    public static final int  acq_sbp_banks_list;
    public static final int  acq_sbp_banks_tv_description;
    public static final int  acq_sbp_banks_tv_title;
    public static final int  acq_select_card_title;
    public static final int  acq_static_qr_tv;
    public static final int  acq_static_qr_wv;
    public static final int  acq_toolbar;
    /**
     * The only field without the acq_ prefix. It sorts after every acq_ name, so it is declared
     * and assigned last and holds the largest value in the class.
     */
    public static final int  edit_card_secure_keyboard;

    static {
        // Each of the 62 final fields must be assigned exactly once in this block. A missing or
        // repeated assignment is a compile error, so adding a field also means adding its line
        // here at the matching position.
        acq_3ds_wv = 2131361834;
        acq_activity_background_layout = 2131361835;
        acq_activity_bottom_container = 2131361836;
        acq_activity_fl_container = 2131361837;
        acq_add_card = 2131361838;
        acq_attach_btn_attach = 2131361839;
        acq_attach_tv_label = 2131361841;
        acq_banks_not_found_description = 2131361842;
        acq_banks_not_found_title = 2131361843;
        acq_bottom_container = 2131361844;
        acq_browser_button = 2131361845;
        acq_button_fps_logo_en = 2131361846;
        acq_button_fps_logo_with_text = 2131361847;
        acq_card_list = 2131361848;
        acq_confirm_button = 2131361849;
        acq_content = 2131361850;
        acq_delete_card = 2131361851;
        acq_edit_card = 2131361852;
        acq_error_btn_try_again = 2131361853;
        acq_error_ll_container = 2131361854;
        acq_error_tv_message = 2131361855;
        acq_item_card_background = 2131361856;
        acq_item_card_date = 2131361857;
        acq_item_card_logo = 2131361858;
        acq_item_card_more = 2131361859;
        acq_item_card_number = 2131361860;
        acq_item_sbp_bank_checkmark = 2131361861;
        acq_item_sbp_bank_logo = 2131361862;
        acq_item_sbp_bank_number = 2131361863;
        acq_loop_btn_check = 2131361864;
        acq_loop_et_amount = 2131361865;
        acq_loop_tv_title = 2131361866;
        acq_nfc_btn_close = 2131361867;
        acq_nfc_ll_root = 2131361868;
        acq_nfc_tv_description = 2131361869;
        acq_payment_btn_fps_pay = 2131361870;
        acq_payment_btn_pay = 2131361871;
        acq_payment_email_tv_hint = 2131361872;
        acq_payment_et_email = 2131361873;
        acq_payment_fps_text = 2131361874;
        acq_payment_page_indicator = 2131361878;
        acq_payment_tv_amount = 2131361879;
        acq_payment_tv_amount_label = 2131361880;
        acq_payment_tv_or = 2131361881;
        acq_payment_tv_order_description = 2131361882;
        acq_payment_tv_order_title = 2131361883;
        acq_payment_viewpager = 2131361884;
        acq_progressbar = 2131361885;
        acq_qr_share = 2131361887;
        acq_qr_tv_amount = 2131361888;
        acq_qr_tv_amount_label = 2131361889;
        acq_qr_tv_order_description = 2131361890;
        acq_qr_tv_order_title = 2131361891;
        acq_sbp_banks_btn_continue = 2131361892;
        acq_sbp_banks_list = 2131361893;
        acq_sbp_banks_tv_description = 2131361894;
        acq_sbp_banks_tv_title = 2131361895;
        acq_select_card_title = 2131361896;
        acq_static_qr_tv = 2131361897;
        acq_static_qr_wv = 2131361898;
        acq_toolbar = 2131361899;
        // Unlike the values before it, which mostly step by one, this value does not follow
        // acq_toolbar's closely. It is still the highest, which keeps the rising order intact.
        edit_card_secure_keyboard = 2131361982;
    }
}
