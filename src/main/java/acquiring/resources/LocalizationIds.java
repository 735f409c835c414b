/*
 * Two int constants, acq_localization_en and acq_localization_ru, set when the class initializes.
 */
package acquiring.resources;

public final class LocalizationIds {

    public static final int acq_localization_en;
    public static final int acq_localization_ru;

    static {
        acq_localization_en = 2131820544;
        acq_localization_ru = 2131820545;
    }
}
