/*
 * Two int constants, acq_nfc_is_disable and acq_nfc_need_enable, set when the class initializes.
 */
package acquiring.resources;

public final class StringIds {

    public static final int acq_nfc_is_disable;
    public static final int acq_nfc_need_enable;

    static {
        acq_nfc_is_disable = 2131886108;
        acq_nfc_need_enable = 2131886109;
    }
}
