/*
 * Lists the two background styles a report can use: plain white or gradient.
 */
package com.session.reports.ui

enum class ReportBackground {
    White,
    Gradient
}
