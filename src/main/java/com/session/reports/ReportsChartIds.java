package com.session.reports;

/**
 * Exposes R.layout.chart_marker under this class for the reports code.
 */
public final class ReportsChartIds {
    public static final int chart_marker = com.session.core.R.layout.chart_marker;
}
