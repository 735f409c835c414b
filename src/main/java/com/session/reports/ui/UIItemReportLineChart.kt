package com.session.reports.ui

import android.content.Context

/**
 * The shared chart cell, drawn as a line chart.
 */
class UIItemReportLineChart(context: Context): BaseUIItemReportChart(context, isBar = false)
