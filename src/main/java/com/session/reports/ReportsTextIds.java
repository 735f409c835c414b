package com.session.reports;

/**
 * Compile-time constant: referencing classes inline this value, so changing it needs their
 * recompilation.
 */
public final class ReportsTextIds {
    public static final int marker_text = 0x7f0a0133;
}
