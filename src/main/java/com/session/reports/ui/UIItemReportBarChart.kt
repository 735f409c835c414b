/*
 * Declares the bar-chart report item, which passes true to the shared chart base.
 */
package com.session.reports.ui

import android.content.Context

class UIItemReportBarChart(
    context: Context
) : BaseUIItemReportChart(context, true)
