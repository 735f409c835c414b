/*
 * Names fourteen int constants with an acq_ prefix. They are set in the static initializer rather
 * than at declaration, so they are not compile-time constants: each read goes to the field at run
 * time, and they cannot be switch case labels.
 */
package acquiring.resources;

public final class DrawableIds {

    public static final int acq_back_arrow;
    public static final int acq_ic_close;
    public static final int acq_ic_maestro;
    public static final int acq_ic_master;
    public static final int acq_ic_mir;
    public static final int acq_ic_visa_blue;
    public static final int acq_icon_done;
    public static final int acq_icon_error;
    public static final int acq_icon_list;
    public static final int acq_icon_next;
    public static final int acq_icon_scan_card;
    public static final int acq_indicator_plus;
    public static final int acq_top_rounded_background;
    public static final int acq_visalogo;

    static {
        // Assignments follow the field order, and each field is assigned exactly once, as Java
        // requires for a static final field with no initializer.
        acq_back_arrow = 2131230801;
        acq_ic_close = 2131230811;
        acq_ic_maestro = 2131230813;
        acq_ic_master = 2131230814;
        acq_ic_mir = 2131230815;
        acq_ic_visa_blue = 2131230817;
        acq_icon_done = 2131230818;
        acq_icon_error = 2131230819;
        acq_icon_list = 2131230820;
        acq_icon_next = 2131230822;
        acq_icon_scan_card = 2131230823;
        acq_indicator_plus = 2131230825;
        acq_top_rounded_background = 2131230829;
        acq_visalogo = 2131230830;
    }
}
