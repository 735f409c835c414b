package com.session.reports;

/**
 * Compile-time constant: users inline the value, so edits require rebuilding every referencing
 * class.
 */
public final class ReportsChartIds {
    public static final int chart_marker = 0x7f0d0035;
}
