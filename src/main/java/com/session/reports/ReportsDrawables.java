package com.session.reports;

/**
 * Compile-time int constants: classes that reference them inline the values and must be rebuilt
 * when a value changes.
 */
public final class ReportsDrawables {
    public static final int arrowfirstline = 0x7f080074;
    public static final int ic_spinner_accent_arrow = 0x7f080133;
    public static final int ic_spinner_arrow = 0x7f080134;
    public static final int ic_spinner_arrow_gray = 0x7f080135;
    public static final int sessia_measure_accent = 0x7f080177;
    public static final int tooth2 = 0x7f080184;
}
