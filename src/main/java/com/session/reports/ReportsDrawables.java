/*
 * Each constant holds the id read from the core module's R.drawable field of the same name. Within
 * these files, UIItemCounter uses tooth2, sessia_measure_accent and ic_spinner_arrow_gray, and
 * UIItemFilter uses ic_spinner_arrow_gray.
 */
package com.session.reports;

/**
 * Drawable resource ids exposed under this class for the reports code.
 */
public final class ReportsDrawables {
    public static final int arrowfirstline = com.session.core.R.drawable.arrowfirstline;
    public static final int ic_spinner_accent_arrow = com.session.core.R.drawable.ic_spinner_accent_arrow;
    public static final int ic_spinner_arrow = com.session.core.R.drawable.ic_spinner_arrow;
    public static final int ic_spinner_arrow_gray = com.session.core.R.drawable.ic_spinner_arrow_gray;
    public static final int sessia_measure_accent = com.session.core.R.drawable.sessia_measure_accent;
    public static final int tooth2 = com.session.core.R.drawable.tooth2;
}
