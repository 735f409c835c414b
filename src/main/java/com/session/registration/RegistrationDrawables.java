/*
 * Re-exports two drawable resource ids from the core module's R class as constants, so
 * registration code can use them without importing that R.
 */
package com.session.registration;

public final class RegistrationDrawables {
    /**
     * The same drawable as ReportsDrawables.ic_spinner_arrow_gray.
     */
    public static final int ic_spinner_arrow_gray = com.session.core.R.drawable.ic_spinner_arrow_gray;
    public static final int photo_empty = com.session.core.R.drawable.photo_empty;
}
