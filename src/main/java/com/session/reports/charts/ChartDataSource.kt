package com.session.reports.charts

import com.garraria.updater.DataResultDynamic
import e.d.a.a.c.c_2

/**
 * Shared by BarChartView and LineChartView, whose chart property returns the view itself.
 */
interface ChartDataSource {
    fun clearData()
    val chart: c_2<*>
    fun setData(chartData: DataResultDynamic)
    fun setupData(data: DataResultDynamic)
}
