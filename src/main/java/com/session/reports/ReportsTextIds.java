package com.session.reports;

/**
 * Exposes R.id.marker_text under this class for the reports code.
 */
public final class ReportsTextIds {
    public static final int marker_text = com.session.core.R.id.marker_text;
}
