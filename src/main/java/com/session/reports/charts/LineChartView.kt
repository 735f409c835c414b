/*
 * Shows a horizontally zoomable, smoothed line chart of dated values. Its x values come from
 * ChartHelper.getFloatDate, and the axis uses ChartHelper's "date" formatter. setData skips points
 * whose date is missing or whose value does not parse as a float. It then sets a minimum visible x
 * range depending on the "group" value. setupData applies the colors, the gradient fill and the
 * marker background. One marker is created in init without a date map, and setupData recolors it.
 */
package com.session.reports.charts

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.session.core.extensions.getStr
import com.session.reports.ChartHelper
import com.session.reports.ReportsChartIds
import com.garraria.AppInfo
import com.garraria.updater.DataResultDynamic
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class LineChartView(context: Context): LineChart(context), ChartDataSource {
    /**
     * Reused across loads; setData empties it first.
     */
    private val dataSet: LineDataSet = LineDataSet(null, "")

    init {
        legend.isEnabled = false
        extraLeftOffset = 5f
        extraRightOffset = 20f
        extraBottomOffset = 10f
        description = Description().apply { text = "" }

        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        dataSet.lineWidth = 3f
        dataSet.circleRadius = 5f
        dataSet.setDrawValues(false)
        // Circles are off, so the circle radius and colors set elsewhere do not show.
        dataSet.setDrawCircles(false)

        xAxis.setDrawGridLines(false)
        // Adds three to whatever label count the axis holds at this point.
        xAxis.setLabelCount(xAxis.labelCount+3)
        xAxis.axisLineColor = Color.GRAY
        xAxis.textSize = 8f
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter = ChartHelper.getAxisFormatter("date")

        axisRight.isEnabled = false
        axisLeft.setDrawGridLines(false)
        axisLeft.axisMinimum = 0f
        axisLeft.axisLineColor = Color.GRAY
        axisLeft.granularity = 1f
        axisLeft.textSize = 8f

        // Only vertical zoom is off here, unlike the bar chart, so users can pinch to zoom along
        // x.
        setScaleYEnabled(false)

        noDataText = getStr("ui_charts_no_data_text")

        setMarker(ChartMarkerView(context, ReportsChartIds.chart_marker))
    }

    override fun clearData() {
        noDataText = getStr("ui_charts_no_data_text")
        clear()
        dataSet.clear()
    }

    override val chart: Chart<*>
        get() = this

    override fun setData(chartData: DataResultDynamic) {
        clear()
        dataSet.clear()
        chartData.itterate("points") { point, _ ->
            (point.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date"))
                ?.let { date ->
                    point.getString(null, "value")?.toFloatOrNull()?.let { value ->
                        dataSet.addEntryOrdered(Entry(ChartHelper.getFloatDate(date), value))
                    }
            }
            false
        }
        val groupe = chartData.getString("month", "group")

        dataSet.notifyDataSetChanged()
        data = LineData(dataSet)
        // Limits how far users can zoom in, in x units, per group. Other group values leave the
        // limit unchanged.
        when(groupe){
            "month" -> setVisibleXRangeMinimum(30f)
            "week" -> setVisibleXRangeMinimum(8f)
            "day" -> setVisibleXRangeMinimum(3f)
            else -> {}
        }
        // Resets zoom and pan so the new data is shown in full.
        fitScreen()

        if(dataSet.entryCount == 0){
            clearData()
            // Set after clearData, because clearData restores the default text.
            noDataText = getStr("no_data")
        }
    }

    override fun setupData(setupData: DataResultDynamic) {
        dataSet.setLabel(setupData.getString("", "name"))
        val chartLineColor = Color.parseColor(setupData.getString("#592892", "chartLineColor"))
        val bkgrColor = Color.parseColor(setupData.getString("#AAAA6DF4", "backgroundColor"))
        dataSet.setColor(chartLineColor)
        dataSet.setCircleColor(chartLineColor)
        dataSet.circleHoleColor =  bkgrColor
        // The library draws drawable fills only on API 18 and above, so older systems fall back to
        // no fill.
        if(AppInfo.getOsVersion() >= 18) {
            dataSet.setDrawFilled(true)
            dataSet.fillDrawable = ChartHelper.getFillUpDrawable(chartLineColor, GradientDrawable.Orientation.TOP_BOTTOM, 0f)
        }else
            dataSet.setDrawFilled(false)
        setNoDataTextColor(chartLineColor)
        // The cast tolerates a marker of another type, which is then left uncolored.
        marker?.let{ val m = it as? ChartMarkerView
        m?.setColor(bkgrColor)
        }
    }

}
