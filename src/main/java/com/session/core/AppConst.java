/*
 * Holds app-wide values: letter bounds for Latin and Cyrillic, layout sizes taken from RealSizes,
 * font asset file names, ARGB color ints and string keys for bitmap resources. The list rows in
 * this document read fonts and colors from here through Paints.SetText and setBackgroundColor, and
 * pass BitmapSessiaBalance to ResourceImageLayout.setResource. Fields are initialized in textual
 * order when the class first loads, so aliases such as HeightSpinner pick up the values declared
 * above them. Final fields with literal initializers are compile-time constants copied into
 * callers, while the non-final statics can be reassigned at runtime and are read live.
 * createGridRoundDrawable is the only method and hands off to AppConstKt.
 */
package com.session.core;

import com.garraria.RealSizes;

public class AppConst
{
    /**
     * Always passes Color.WHITE, so callers cannot choose the color through this entry point; the
     * Kotlin singleton AppConstKt.INSTANCE builds the drawable.
     */
    public static android.graphics.drawable.Drawable createGridRoundDrawable() { return AppConstKt.INSTANCE.createGridRoundDrawable(android.graphics.Color.WHITE); }

    /**
     * Lowercase and uppercase Latin bounds; a to z and A to Z are each contiguous in Unicode, so a
     * pair works as an inclusive range check.
     */
    public final static char char_a_en = 'a';
    public final static char char_z_en = 'z';
    public final static char char_A_en = 'A';
    public final static char char_Z_en = 'Z';
    /**
     * Cyrillic bounds: а to я and А to Я are contiguous in Unicode, but ё and Ё lie outside both
     * ranges, so a range test on these pairs alone treats them as non-letters.
     */
    public final static char char_a_ru = 'а';
    public final static char char_A_ru = 'А';
    public final static char char_ya_ru = 'я';
    public final static char char_Ya_ru = 'Я';

    public final static int QUANTITY_OF_FRIENDS_THRESHOLD = 100;

    /**
     * String key kept in one place so every reader and writer of this notification setting uses
     * the same name.
     */
    public static final String NOTIFICATION_SETTING_ID = "shareIdNotification";

    /**
     * Plain size numbers; the list rows here pass literals such as 14, 15 and 16 to Paints.SetText
     * instead of these.
     */
    public static final int FontSizeMini = 10;
    public static final int FontSizeNormal = 16;
    public static final int FontSizeTitle = 18;
    public static final int FontSizeInfo = 20;

    /**
     * Each later height copies the one above it, so HeightSpinner, HeightItemCountry and
     * HeightItemPickPhoto all equal RealSizes.d50, and changing HeightButton moves all four
     * together. Reordering these lines so an alias comes before its source would not compile.
     */
    public static final int HeightButton        = RealSizes.d50;
    public static final int HeightSpinner       = HeightButton;
    public static final int HeightEditor        = RealSizes.d48;
    public static final int HeightItemCountry   = HeightSpinner;
    public static final int HeightItemPickPhoto = HeightItemCountry;
    public static final int HeightInfoBlock     = RealSizes.d200;
    public static final int HeightLinearSpace   = RealSizes.d5;
    /**
     * These profile sizes are not final, so code may reassign them at runtime, and readers see the
     * current value rather than an inlined copy.
     */
    public static int HeightProfileImageFrame   = RealSizes.d160;
    public static int OffsetProfileContent = RealSizes.d40;
    public static int SizeProfileImage = RealSizes.d130;
    public static int ElevationProfileContent = RealSizes.d20;
    /**
     * Copies ElevationProfileContent once, at class initialization; assigning
     * ElevationProfileContent later leaves MarginProfileContent at the old value.
     */
    public static int MarginProfileContent = ElevationProfileContent;

    public static final int Padding1 = RealSizes.d16;
    /**
     * Aliases HeightLinearSpace, so grid padding and the linear spacer share RealSizes.d5.
     */
    public static final int GridPadding1 = HeightLinearSpace;



    public static final int WidthButtonRepeat = RealSizes.d150;



    /**
     * The drawn arrow at d10 is smaller than the d18 spinner arrow box.
     */
    public static final int SizeSpinnerArrow = RealSizes.d18;
    public static final int SizeSpinnerDrawnArrow = RealSizes.d10;

    public static final int SizeRoundDialog = RealSizes.d12;

    /**
     * Values are asset file names and decide which font loads: the Roboto-named constants resolve
     * to OpenSans files.
     */
    public static final String FontRobotoRegular = "OpenSans-Regular.ttf";
    public static final String FontRobotoMedium = "OpenSans-SemiBold.ttf";
    public static final String FontRobotoBold = "OpenSans-Bold.ttf";
    public static final String FontRobotoLight = "OpenSans-Light.ttf";
    /**
     * Unlike the entries above, this value carries no file extension.
     */
    public static final String FontSerifCondensedRegular = "InputSerifCondensedRegularFont";

    // Color FONT
    public static final int ColorFontBlack           = 0xFF000000; //Black.
    public static final int ColorFontWhite           = 0xFFFFFFFF; //White.
    /**
     * The top byte of each color is alpha, as the existing notes show: 0x66 is about 40 percent
     * and 0xAA about 67 percent.
     */
    public static final int ColorFontBlackHint       = 0x66000000; //Black 40%.
    public static final int ColorFontWhiteHint       = 0xAAFFFFFF; //White 67%.
    public static final int ColorFontGray            = 0xFF999999; //Gray.
    public static final int ColorFontBlue            = 0xFF341C6B;
    public static final int ColorFontWhiteDisabled   = 0x66FFFFFF; //White 40%.
    /**
     * Shares its RGB with ColorFontAccentHint and differs only in alpha, 0x66 against 0xAA, while
     * ColorFontAccent itself uses different RGB.
     */
    public static final int ColorFontAccentDisabled  = 0x669847ED;
    // Color LINE
    public static final int ColorLine                = 0xAAFFFFFF; //White 67%.
    // Color BACKGROUND
    public static final int ColorWhiteBackground     = 0xFFFFFFFF; //White.
    /**
     * The background of the budget-history header row.
     */
    public static final int ColorGrayBackground      = 0xFFF5FAFF;
    public static final int ColorLLGray              = 0xFFF2F2F2; //Other gray.
    // Color BUTTON
    public static int ColorButton              = 0xFF4DABFF;
    // Color HIGHLIGHT
    public static final int ColorButtonHighlight     = 0xFFA353FA;
    /**
     * Same value as ColorButton, but this one is final; ColorButton is mutable, so the two can
     * differ after a runtime assignment.
     */
    public static final int ColorDianaBlue           = 0xFF4DABFF;
    public static final int ColorDianaBlueFont       = 0xFF5084DE;
    public static final int ColorDianaPink           = 0xFFFD61D9; //Pink color.
    public static final int ColorDianaGrayLine       = 0xFFE6EEFF;


    /**
     * Refers forward to ColorFontAccentBlue through the class name. Because that field is a
     * compile-time constant, TopColor receives 0xFF613BFE and not 0, even though it is declared
     * first.
     */
    public static final int TopColor                     = AppConst.ColorFontAccentBlue;
    public static final int BottomColor                  = 0xFFEAEAEA;
    public static final int ColorGreenLight              = 0xFF1DFF1D;
    public static final int ColorGreen                   = 0xFF62B157;
    public static final int ColorRed                     = 0xFFD55745;
    public static final int ColorRedLight                = 0xFFED969B;
    public static final int ColorYellow                  = 0xFFEACB59;
    // Color FONT
    public static final int ColorFontAccent              = 0xFF9266E4;
    /**
     * Same alpha as ColorLine and ColorWhiteHighlight, which are both 0xAAFFFFFF.
     */
    public static final int ColorFontAccentHint          = 0xAA9847ED;

    public static final int ColorKickbacksBackground     = 0xFF6345F5;

    /**
     * Gradient pairs are non-final, so they can be swapped at runtime, for example to retheme.
     */
    public static int ColorNewGradient1    = 0xFFB349E3;
    public static int ColorNewGradient2    = 0xFF61A3FA;
    public static int ColorBusinessGradient1    = 0xFF5DA9FD;
    public static int ColorBusinessGradient2    = 0xFFA562FE;

    public static final int ColorDialogBackground        = 0xFFFFFFFF;

    /**
     * Very low-alpha overlays; ColorHighlightBlackRipple is more opaque, with alpha 0x44.
     */
    public static final int ColorHighlightWhite          = 0x15FFFFFF;
    public static final int ColorHighlightBlack          = 0x129847ED;
    public static final int ColorHighlightBlackRipple    = 0x444F47D7;
    public static final int ColorWhiteHighlight          = 0xAAFFFFFF;

    public static final int ColorFontAccentBlue = 0xFF613BFE;

    /**
     * Bitmap keys are the string values, not the constant names, as passed to
     * ResourceImageLayout.setResource; most values end with their format, such as _png, _svg or
     * _webp.
     */
    public static final String BitmapSessiaBalance = "sessia_balance_png";
    public static final String BitmapIcCategoryFavoritesPng = "ic_category_favorites_png";
    public static final String BitmapIcCategoryAllPng = "ic_category_all_png";
    public static final String BitmapIcCategoryNextToMePng = "ic_category_next_to_me_png";

    public static final String BitmapSessiaCurrency = "ic_sessia_currency_svg";
    public static final String BitmapKicksCurrency = "kicks_currency_svg";
    public static final String BitmapShopSessia = "shop_sessia_png";
    public static final String BitmapDragIndicatorSvg = "drag_indicator_svg";

    public static final String BitmapIcCategoryHotKicksImg = "hot_kicks_img";

    /**
     * Brightness factors on a 0 to 1 scale: 0.55 is the QR level and 1.0 is full.
     */
    public static final float QRBrightness = 0.55f;
    public static final float QRBrightnessMax = 1.0f;

    public static final String BitmapBgr = "bgr_webp";
    public static final String BitmapBabec__ = "babec___png";
    public static final String BitmapHit = "hit_png";
    public static final String BitmapBest = "best_png";
    public static final String BitmapPandaBonusBaba = "baba_lucky_png";
    public static final String BitmapPlusProduct = "plusproduct_png";
    public static final String BitmapLogoV2 = "logo_sessia_v2_png";
    /**
     * Along with BitmapTopCoverProfile, BitmapTopCoverCalendar and BitmapBabaAllGoodSpotsBkgr,
     * this key has no format suffix.
     */
    public static final String BitmapToMyStores = "my_stores";

    public static final String BitmapLessonTestRetakeSessia = "lesson_test_retake_sessia_png";

    public static final String BitmapStickersShop = "stickers_shop_png";
    public static final String BitmapPayoutCheckboxSvg = "payout_checkbox_svg";
    public static final String BitmapSlideAudioPlay = "slide_audio_play_png";

    public static final String BitmapBabaAllGoodSpotsBkgr = "baba_all_good_spots_bkgr";
    public static final String BitmapBabaCallMe = "baba_call_me_webp";
    public static final String BitmapBabaIco = "baba_ico_webp";
    public static final String BitmapBabaMudraya = "baba_mudraya_webp";
    public static final String BitmapBabaPrazdnik = "baba_prazdnik_webp";
    public static final String BitmapBabaRecord = "baba_record_webp";
    public static final String BitmapBabaWelcomeWebp = "baba_welcome_webp";
    public static final String BitmapBabaMarketLocked = "baba_market_locked_webp";
    public static final String BitmapMessageIcOk = "message_ic_ok_svg";

    public static final String BitmapIcAppexitSvg = "ic_appexit_svg";
    public static final String BitmapIcArrowRouteSvg = "ic_arrow_route_svg";
    public static final String BitmapIcFavoriteOffSvg = "ic_favorite_off_svg";
    public static final String BitmapIcFavoriteOnSvg = "ic_favorite_on_svg";
    public static final String BitmapIcInfoCircleSvg = "ic_info_circle_svg";
    public static final String BitmapIcShopCartSvg = "ic_shop_cart_svg";
    public static final String BitmapIcShopPresentSvg = "ic_shop_present_svg";
    public static final String BitmapIcKicksCalendar = "ic_kicks_calendar_svg";
    public static final String BitmapIcProfileInfoEmailSvg = "ic_profile_info_email_svg";
    public static final String BitmapIcProfileInfoCalendarSvg = "ic_profile_info_calendar_svg";
    public static final String BitmapIcProfileInfoPhoneSvg = "ic_profile_info_phone_svg";
    public static final String BitmapIcFriendsAcceptSvg = "ic_friends_accept_svg";
    public static final String BitmapIcFriendsRejectSvg = "ic_friends_reject_svg";
    public static final String BitmapIcFriendsCancelSvg = "ic_friends_cancel_svg";
    public static final String BitmapIcFriendsInviteSvg = "ic_friends_invite_svg";
    public static final String BitmapIcFriendsChatSvg = "ic_friends_chat_svg";
    public static final String BitmapIcFriendsCallSvg = "ic_friends_call_svg";
    public static final String BitmapIcFriendsOnlineSvg = "ic_friends_online_svg";
    public static final String BitmapIcFriendsOfflineSvg = "ic_friends_offline_svg";
    public static final String BitmapIcFriendsFiltersSvg = "ic_friends_filters_svg";
    public static final String BitmapIcSubscribersSvg = "ic_subscribers_svg";
    public static final String BitmapRatingIcStarSvg = "rating_ic_star_svg";
    public static final String BitmapRatingIcHelpSvg = "rating_ic_help_svg" ;
    public static final String BitmapRatingIcPlaceSvg = "rating_ic_place_svg";
    public static final String BitmapCountersBack = "counters_back_webp";
    public static final String BitmapProfileMenuPng = "profile_menu_png";
    public static final String BitmapProfileLenta1Svg = "profile_lenta1_svg";
    public static final String BitmapProfileUserOnlineSvg = "profile_user_online_svg";
    public static final String BitmapProfileQrSvg = "profile_qr_svg";
    public static final String BitmapProfileLenta2Svg = "profile_lenta2_svg";
    public static final String BitmapAddPhoto2Svg = "add_photo_2_svg";
    public static final String BitmapAddReceiptDoneGif = "add_receipt_done_gif";
    public static final String BitmapCommunityChooseWebp = "community_choose_webp";
    public static final String BitmapBusinessWalletDetailsRowOrderSumPng = "business_wallet_details_row_order_sum_png";
    public static final String BitmapBusinessWalletDetailsRowPostPng = "business_wallet_details_row_post_png";
    public static final String BitmapBusinessWalletDetailsRowStatusPng = "business_wallet_details_row_status_png";
    public static final String BitmapBusinessWalletDetailsRowSumPng = "business_wallet_details_row_sum_png";
    public static final String BitmapTrashCanSvg = "trash_can_svg";
    public static final String BitmapIcMenuMoreSvg = "ic_menu_more_svg";
    public static final String BitmapButtonDirections = "button_directions_png";
    /**
     * The value starts with item_ although the constant name does not; lookups use the value.
     */
    public static final String BitmapImageMarkAllReadSvg = "item_image_mark_all_read_svg";
    public static final String BitmapCheckBoxCheckedGreen = "check_box_checked_green_svg";
    public static final String BitmapCheckBoxCrossedRed = "check_box_crossed_red_svg";
    /**
     * The value begins with icon_ rather than ic_, so renaming the constant does not change the
     * resource it points to.
     */
    public static final String BitmapIcExternalLinkSvg = "icon_external_link_svg";

    public static final String BitmapIcPostLikeOnSvg = "ic_post_likeon_svg";
    public static final String BitmapIcPostLikeOffSvg = "ic_post_likeoff_svg";
    public static final String BitmapIcPostCommentsSvg = "ic_post_comments_svg";
    public static final String BitmapIcPostCartSvg = "ic_post_cart_svg";
    public static final String BitmapIcPostShareSvg = "ic_post_share_svg";
    public static final String BitmapIcPostShopSvg = "ic_post_shop_svg";

    public static final String BitmapIcCreatePost = "ic_create_post_png";
    public static final String BitmapIcCreatePostSvg = "ic_create_post_svg";

    public static final String BitmapIcMenuSelector = "ic_menu_selector_png";

    public static final String BitmapIcSearchWhite = "ic_search_white_svg";
    public static final String BitmapIcContactsWhite = "ic_contacts_white_24dp_png";

    public static final String BitmapIcDocumentSvg = "ic_document_svg";

    public static final String BitmapTopCoverProfile = "top_cover_profile";
    public static final String BitmapTopCoverCalendar = "top_cover_calendar";


    public static final String BitmapIcPickerAddSvg = "ic_picker_add_svg";
    public static final String BitmapIcPickerDeleteSvg = "ic_picker_delete_svg";
    public static final String BitmapIcPickerEmptySvg = "ic_picker_empty_svg";
    /**
     * The value has no ic_ prefix, unlike its neighbours and its own constant name.
     */
    public static final String BitmapIcVideoPickerEmptySvg = "video_picker_empty_svg";

    public static final String BitmapBabaMoney = "babec_money_webp";

    public static final String BitmapIcSortCashbackSvg = "ic_sort_cashback_svg";
    public static final String BitmapIcSortDistSvg = "ic_sort_dist_svg";
    public static final String BitmapIcSortKickbackSvg = "ic_sort_kickback_svg";

    public static final String BitmapIcSearchCommunitiesSvg = "ic_search_communities_svg";
    public static final String BitmapIcSearchFriendsSvg = "ic_search_friends_svg";
    public static final String BitmapIcSearchPostsSvg = "ic_search_posts_svg";
    public static final String BitmapIcSearchShopSvg = "ic_search_shop_svg";

    public static final String BitmapQRScreenIcMapSvg = "qr_page_map_icon_svg";
    public static final String BitmapQRScreenIcScanSvg = "qr_page_scan_icon_svg";
    public static final String BitmapQRScreenIcShareSvg = "qr_page_share_icon_svg";

    public static final String BitmapIcSettingsPng = "ic_settings_png";
    public static final String BitmapIcActionEditOnPng = "ic_action_edit_on_png";
    public static final String BitmapIcActionEditOffPng = "ic_action_edit_off_png";

    public static final String BitmapIcBackArrowSvg = "ic_back_arrow_svg";

    public static final String BitmapBusinessAddStoreSvg = "img_add_store_svg";

    public static final String BitmapIcChatAddV2Svg="ic_chat_add_v2_svg";
    public static final String BitmapIcSettingsV2Svg = "ic_settings_v2_svg";
    public static final String BitmapIcInviteSvg = "ic_invite_svg";
    public static final String BitmapIcSupportV2Svg = "ic_support_v2_svg";
    public static final String BitmapIcArrowRightSvg = "ic_arrow_right_svg";
    public static final String BitmapIcTabChatSvg = "ic_tab_chat_svg";
    public static final String BitmapIcTabFeedSvg = "ic_tab_feed_svg";
    public static final String BitmapIcTabMarketSvg = "ic_tab_market_svg";
    public static final String BitmapIcTabMenuSvg = "ic_tab_menu_svg";
    public static final String BitmapIcTabQrSvg = "ic_tab_qr_svg";
    public static final String BitmapIcTabReportSvg = "ic_tab_report_svg";
    public static final String BitmapIcTabWalletSvg = "ic_tab_wallet_svg";

    /**
     * Mutable flag, false until some code sets it; every reader shares this single static value.
     */
    public static boolean isLowAspect = false;
}
