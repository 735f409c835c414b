/*
 * Names fourteen int constants, split by name into acq_activity, acq_fragment and acq_item groups.
 * The static block gives each its value once, when the class initializes. Because the fields have
 * no constant initializers, other code reads them at run time instead of having the numbers copied
 * in at compile time.
 */
package acquiring.resources;

public final class LayoutIds {

    public static final int  acq_activity;
    public static final int  acq_activity_3ds;
    public static final int  acq_activity_nfc;
    public static final int  acq_activity_saved_cards;
    public static final int  acq_fragment_attach_card;
    public static final int  acq_fragment_bank_choose;
    public static final int  acq_fragment_banks_not_found;
    public static final int  acq_fragment_dynamic_qr;
    public static final int  acq_fragment_loop_confirmation;
    public static final int  acq_fragment_payment;
    public static final int  acq_fragment_static_qr;
    public static final int  acq_item_card;
    public static final int  acq_item_card_list;
    public static final int  acq_item_sbp_banks_list;

    static {
        // Values rise in field order. A new field needs its assignment here too, since a blank
        // final left unassigned is a compile error.
        acq_activity = 2131558428;
        acq_activity_3ds = 2131558429;
        acq_activity_nfc = 2131558430;
        acq_activity_saved_cards = 2131558431;
        acq_fragment_attach_card = 2131558434;
        acq_fragment_bank_choose = 2131558435;
        acq_fragment_banks_not_found = 2131558436;
        acq_fragment_dynamic_qr = 2131558437;
        acq_fragment_loop_confirmation = 2131558438;
        acq_fragment_payment = 2131558439;
        acq_fragment_static_qr = 2131558440;
        acq_item_card = 2131558441;
        acq_item_card_list = 2131558442;
        acq_item_sbp_banks_list = 2131558443;
    }
}
