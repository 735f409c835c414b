/*
 * Contract that BarChartView and LineChartView implement: setupData to style, setData to fill,
 * clearData to reset.
 */
package com.session.reports.charts

import com.garraria.updater.DataResultDynamic
import com.github.mikephil.charting.charts.Chart

interface ChartDataSource {
    fun clearData()
    val chart: Chart<*>
    fun setData(chartData: DataResultDynamic)
    fun setupData(data: DataResultDynamic)
}
