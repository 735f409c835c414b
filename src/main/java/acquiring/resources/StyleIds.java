/*
 * Names four int constants whose names start with Acquiring, including AcquiringTheme and
 * AcquiringTheme_Base. All are assigned in the static block when the class initializes.
 */
package acquiring.resources;

public final class StyleIds {

    public static final int AcquiringResultNotificationDialog;
    public static final int AcquiringScrollingPagerIndicator;
    public static final int AcquiringTheme;
    public static final int AcquiringTheme_Base;

    static {
        AcquiringResultNotificationDialog = 2131951633;
        AcquiringScrollingPagerIndicator = 2131951638;
        AcquiringTheme = 2131951640;
        AcquiringTheme_Base = 2131951641;
    }
}
