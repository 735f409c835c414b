/*
 * Shows a fixed-scale bar chart of dated values. setupData applies the label and colors, setData
 * rebuilds the bars from the "points" list, and clearData returns to the empty state. In setData
 * each date is turned into an x position, and the x-to-date map is shared by reference with
 * DateAxisFormatter and ChartMarkerView. WrappedXAxisRenderer then draws the resulting labels. The
 * marker is built inside setData using the current bkgrColor, so setupData must run before setData
 * for the marker to get the configured background.
 */
package com.session.reports.charts

import android.content.Context
import android.graphics.Color
import com.session.core.extensions.getStr
import com.session.reports.ChartHelper
import com.session.reports.ReportsChartIds
import com.garraria.updater.DataResultDynamic
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class BarChartView(context: Context): BarChart(context), ChartDataSource {
    /**
     * Maps each bar's x value back to its date. It is cleared and refilled on every setData, and
     * the same instance is read by the axis formatter and the marker.
     */
    private val dataMap = HashMap<Float, Date>()
    /**
     * A single data set is reused across loads, so every load empties it before adding entries.
     */
    private val dataSet: BarDataSet = BarDataSet(ArrayList(), "")
    private var bkgrColor = Color.WHITE

    init {
        // Pads the x range by half a bar width so the first and last bars are not clipped at the
        // edges.
        isFitBars = true
        legend.isEnabled = false
        extraLeftOffset = 5f
        extraRightOffset = 20f
        extraBottomOffset = 10f
        description = Description().apply { text = "" }

        dataSet.setDrawValues(false)
        dataSet.setFormLineWidth(1000f)

        xAxis.setDrawGridLines(false)
        // Doubles whatever label count the axis holds at this point.
        xAxis.setLabelCount(xAxis.labelCount*2)
        xAxis.axisLineColor = Color.GRAY
        xAxis.textSize = 8f
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Swaps in the layout-based label renderer so two-line day labels from DateAxisFormatter
        // keep their line break.
        mXAxisRenderer = WrappedXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer)

        axisRight.isEnabled = false
        axisLeft.setDrawGridLines(false)
        axisLeft.axisMinimum = 0f
        axisLeft.axisLineColor = Color.GRAY
        axisLeft.granularity = 1f
        axisLeft.textSize = 8f

        // With both scale directions off, the chart cannot be pinch-zoomed, and fitScreen in
        // setData keeps the full range shown.
        setScaleXEnabled(false)
        setScaleYEnabled(false)

        noDataText = getStr("ui_charts_no_data_text")
    }

    /**
     * setData also calls this when no entries were read. It restores the default empty text, which
     * setData then replaces.
     */
    override fun clearData() {
        noDataText = getStr("ui_charts_no_data_text")
        clear()
        dataSet.clear()
    }

    /**
     * Returns the view itself so callers can use the chart API through the interface.
     */
    override val chart: Chart<*>
        get() = this

    override fun setData(chartData: DataResultDynamic) {
        clear()
        dataSet.clear()
        // The chart data, the entries and the date map are all reused, so each load starts by
        // emptying all three.
        dataMap.clear()
        chartData.let { data ->
            val group = data.getString("month", "group")
            val sdf = SimpleDateFormat("yyyy-MM-dd")

            // x values are interval numbers counted from the first point's date
            var min: Date? = null
            data.itterate("points") { point, _ ->
                val date = point.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")
                // The first point in iteration order fixes the origin. Later points are measured
                // from it even if their dates are earlier.
                val firstDate = min ?: date
                min = firstDate

                val x = ChartHelper.getIntervalNumberBetweenDates(firstDate, date, group).toFloat()

                // If two points land on the same x, only the later date is kept here, while both
                // still become bar entries.
                dataMap[x] = date

                // addEntryOrdered inserts by x, so unsorted input still draws from left to right.
                dataSet.addEntryOrdered(BarEntry(x, point.getDouble(0.0, "value").toFloat()))
                false
            }

            xAxis.valueFormatter = DateAxisFormatter(group, dataMap)
            // A new marker is made on every load so that it holds the current map and group.
            val marker = ChartMarkerView(getContext(), ReportsChartIds.chart_marker, dataMap, group)
            marker.setColor(bkgrColor)
            setMarker(marker)

            dataSet.notifyDataSetChanged()
            val barData = BarData(dataSet)
            // Bars sit one x unit apart, so a width of 0.9 leaves a gap of 0.1 between neighbours.
            barData.barWidth = 0.9f

            this.data = barData
            fitScreen()

            // clearData resets the empty text, so the "no_data" text has to be set after it.
            if(dataSet.entryCount == 0){
                clearData()
                noDataText = getStr("no_data")
            }
        }
    }

    override fun setupData(data: DataResultDynamic) {
        dataSet.setLabel(data.getString("", "name"))
        val chartLineColor = Color.parseColor(data.getString("#592892", "chartLineColor"))
        // Only stored here. It reaches the marker at the next setData call, and an existing marker
        // keeps its old color.
        bkgrColor = Color.parseColor(data.getString("#AAAA6DF4", "backgroundColor"))
        dataSet.setColor(chartLineColor)
        setNoDataTextColor(chartLineColor)
    }

}
