package com.session.reports.ui

import android.content.Context

/**
 * The shared chart cell with its vertical axis turned off.
 */
class UIItemReportLineChart(context: Context): BaseUIItemReportChart(context, canDrawVerticalAxis = false)
