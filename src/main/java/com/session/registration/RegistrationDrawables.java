package com.session.registration;

public final class RegistrationDrawables {
    /**
     * Same value as ReportsDrawables.ic_spinner_arrow_gray, so change both together.
     */
    public static final int ic_spinner_arrow_gray = 0x7f080135;
    public static final int photo_empty = 0x7f080158;
}
