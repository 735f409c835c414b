/*
 * Names four int constants, set in the static block that runs when the class is first initialized,
 * for instance on the first read of one of them.
 */
package acquiring.resources;

public final class DimenIds {

    public static final int acq_card_radius;
    public static final int acq_notification_icon_size;
    public static final int acq_notification_progressbar_size;
    public static final int acq_shadow_radius;

    static {
        acq_card_radius = 2131165270;
        acq_notification_icon_size = 2131165298;
        acq_notification_progressbar_size = 2131165299;
        acq_shadow_radius = 2131165315;
    }
}
