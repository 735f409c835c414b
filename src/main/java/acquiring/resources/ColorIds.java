/*
 * Names eleven int constants with the acq_color prefix. They are assigned in the static
 * initializer rather than where they are declared, so they are not compile-time constants: other
 * classes read them at run time, and they cannot be used as switch case labels or annotation
 * values.
 */
package acquiring.resources;

public final class ColorIds {

    public static final int  acq_colorAccent;
    public static final int  acq_colorCardBackground;
    public static final int  acq_colorCoins;
    public static final int  acq_colorKeyCircle;
    public static final int  acq_colorKeyText;
    public static final int  acq_colorKeyboardBackground;
    public static final int  acq_colorMain;
    public static final int  acq_colorNfcBackground;
    public static final int  acq_colorSelectedCardBackground;
    public static final int  acq_colorShadow;
    public static final int  acq_colorText;

    static {
        // Every final field needs exactly one assignment in this block; a missing or repeated one
        // does not compile.
        acq_colorAccent = 2131099675;
        acq_colorCardBackground = 2131099681;
        acq_colorCoins = 2131099682;
        acq_colorKeyCircle = 2131099686;
        acq_colorKeyText = 2131099687;
        acq_colorKeyboardBackground = 2131099688;
        acq_colorMain = 2131099689;
        acq_colorNfcBackground = 2131099691;
        acq_colorSelectedCardBackground = 2131099695;
        acq_colorShadow = 2131099696;
        acq_colorText = 2131099697;
    }
}
