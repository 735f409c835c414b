/*
 * Draws four charts from the records of the SupportRequestStat request: how many individual
 * requests fall in each of five velocity ranges, the same for five duration ranges, and, per
 * country, the median velocity and the median ping. Each record carries two comma-separated lists,
 * one of request times in milliseconds and one of sizes in bytes, paired by position. Velocity is
 * size in kilobytes divided by time in seconds. When data arrives, the request callback stores it
 * in data and rebuilds every chart in a fixed order. The velocity-range chart must run first,
 * because it refills the countries set that both per-country charts read.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import androidx.annotation.Keep

import androidx.collection.ArraySet

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.session.core.components.setRequest
import com.session.core.extensions.getStr
import com.session.core.extensions.splitTokenizer
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.session.parse.api.RequestParseLimitOffsetDynamic
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * The charts are built once in init. Each delivery of data replaces only their data sets and axis
 * formatters, plus the layout height of the horizontal charts.
 */
@Keep
class UIScreenSpeedStat(context: Context):BaseScreen(context) {
    // Parameters
    private val numOfRangesConst = 5
    /**
     * Separator for the reqTimeMsStat and reqSizeBtStat lists, whose tokens are paired by
     * position.
     */
    private val delimiterConst = ','
    /**
     * Height of one country row; each horizontal chart's height is countries.size times this
     * value.
     */
    private val horBarHeightConst = RealSizes.d24
    // Data
    private val request = RequestParseLimitOffsetDynamic("SupportRequestStat", 1000)
    /**
     * Assigned only in the request callback, and every calc and process method reads it, so none
     * of them may run before the first delivery.
     */
    private lateinit var data:DataResultDynamic
    /**
     * Distinct country labels, rebuilt by calcMinMax when regenerateCountries is true. The two
     * per-country charts take one bar slot per element, and its size sets their height.
     */
    private val countries = ArraySet<String>()
    // Bar chart for velocities
    private val barChartVelocitiesTitle:TextView
    private val barChartVelocities:BarChart
    // Bar chart for times
    private val barChartTimesTitle:TextView
    private val barChartTimes:BarChart
    // Horizontal Bar chart for velocities
    private val hBarChartVelocitiesTitle:TextView
    private val hBarChartVelocities:HorizontalBarChart
    // Horizontal Bar chart for ping
    private val hBarChartPingTitle:TextView
    private val hBarChartPing:HorizontalBarChart

    init {
        // Title for the Bar diagram with velocities
        barChartVelocitiesTitle = TextView(context).apply {
            PaintsSessia.SetAccent(this, 16)
            text = "Количество запросов в диапазонах скоростей kb/s"
        }
        // Bar diagram with velocities
        barChartVelocities = BarChart(context).apply{
            setFitBars(true)
            // hide legend
            legend.isEnabled = false
            // extra offsets
            setExtraLeftOffset(5f)
            setExtraRightOffset(20f)
            setExtraBottomOffset(10f)
            // setup description
            description = Description().apply { text = "" }
            // setup X axis
            xAxis.apply {
                // Doubles whatever label count the axis already has, so that more range labels can
                // be drawn.
                labelCount = xAxis.labelCount * 2
                labelRotationAngle = -15f
                setDrawGridLines(false)
                textSize = 12f
                granularity = 1f // minimum axis-step (interval) is 1
                isGranularityEnabled = true
                position = XAxis.XAxisPosition.BOTTOM
            }
            // setup Y axis
            axisRight.isEnabled = false // hide right axis
            axisLeft.apply {
                axisMinimum = 0f
                axisLineColor = Color.GRAY
                granularity = 1f
                textSize = 12f
            }
            // Zooming is turned off on both range charts, while the country charts keep their
            // default scaling.
            isScaleXEnabled = false
            isScaleYEnabled = false
            setNoDataText(getStr("no_data"))
        }
        // Title for the Bar diagram with times
        barChartTimesTitle = TextView(context).apply {
            PaintsSessia.SetAccent(this, 16)
            text = "Количество запросов в диапазонах времени sec"
        }
        // Bar diagram with times
        barChartTimes = BarChart(context).apply{
            // Configured the same way as barChartVelocities; only its title, value formatter and
            // axis formatter differ.
            setFitBars(true)
            // hide legend
            legend.isEnabled = false
            // extra offsets
            setExtraLeftOffset(5f)
            setExtraRightOffset(20f)
            setExtraBottomOffset(10f)
            // setup description
            description = Description().apply { text = "" }
            // setup X axis
            xAxis.apply {
                labelCount = xAxis.labelCount * 2
                labelRotationAngle = -15f
                setDrawGridLines(false)
                textSize = 12f
                granularity = 1f // minimum axis-step (interval) is 1
                isGranularityEnabled = true
                position = XAxis.XAxisPosition.BOTTOM
            }
            // setup Y axis
            axisRight.isEnabled = false // hide right axis
            axisLeft.apply {
                axisMinimum = 0f
                axisLineColor = Color.GRAY
                granularity = 1f
                textSize = 12f
            }
            isScaleXEnabled = false
            isScaleYEnabled = false
            setNoDataText(getStr("no_data"))
        }
        // Title for the LinearHorizontal Bar diagram with velocities
        hBarChartVelocitiesTitle = TextView(context).apply {
            PaintsSessia.SetAccent(this, 16)
            text = "Медиана скоростей по странам, kb/s"
        }
        // LinearHorizontal Bar diagram with velocities
        hBarChartVelocities = HorizontalBarChart(context).apply{
            // Unlike the range charts, no granularity is set on this x axis.
            // processDataForHBarChartVelocities instead sets labelCount to the number of entries.
            setFitBars(true)
            // hide legend
            legend.isEnabled = false
            // extra offsets
            setExtraRightOffset(20f)
            setExtraBottomOffset(10f)
            // setup description
            description = Description().apply { text = "" }
            // setup X axis
            xAxis.apply {
                setDrawGridLines(false)
                textSize = 12f
                position = XAxis.XAxisPosition.BOTTOM
            }
            // setup Y axis
            axisRight.isEnabled = false // hide right axis
            axisLeft.apply {
                axisMinimum = 0f
                axisLineColor = Color.GRAY
                granularity = 1f
                textSize = 12f
            }
            setNoDataText(getStr("no_data"))
        }
        // Title for the LinearHorizontal Bar diagram with ping
        hBarChartPingTitle = TextView(context).apply {
            PaintsSessia.SetAccent(this, 16)
            text = "Медиана Ping времени по странам, ms"
        }
        // LinearHorizontal Bar diagram with ping
        hBarChartPing = HorizontalBarChart(context).apply{
            // Same setup as hBarChartVelocities; it is filled by processDataForHBarChartPing.
            setFitBars(true)
            // hide legend
            legend.isEnabled = false
            // extra offsets
            setExtraRightOffset(20f)
            setExtraBottomOffset(10f)
            // setup description
            description = Description().apply { text = "" }
            // setup X axis
            xAxis.apply {
                setDrawGridLines(false)
                textSize = 12f
                position = XAxis.XAxisPosition.BOTTOM
            }
            // setup Y axis
            axisRight.isEnabled = false // hide right axis
            axisLeft.apply {
                axisMinimum = 0f
                axisLineColor = Color.GRAY
                granularity = 1f
                textSize = 12f
            }
            setNoDataText(getStr("no_data"))
        }
        // Build UI
        setBackgroundColor(0xFFF5FAFF.toInt())
        // The order of the four calls matters. processDataBarChartVelocities is the only one that
        // refills countries, and the two per-country charts read that set afterwards.
        setRequest(request, Request.EmptyArgs) {
            data = it
            // update data on the Bar chart
            processDataBarChartVelocities()
            processDataBarChartTimes()
            // update data on the Horizontal Bar Chart
            processDataForHBarChartVelocities()
            processDataForHBarChartPing()
        }.setEveryAttachFirst(true)
        // add items
        getUILinear().apply {
            // bar chart by velocities and times
            addView(barChartVelocitiesTitle,
                LPL.createMW().margins(RealSizes.d16,RealSizes.d16,RealSizes.d16,
                    0).get())
            addView(barChartVelocities, LPL.create(RealSizes.d300).get())
            addView(barChartTimesTitle,
                LPL.createMW().margins(RealSizes.d16,0,RealSizes.d16,
                    0).get())
            addView(barChartTimes, LPL.create(RealSizes.d300).get())
            // horizontal bar charts by velocities and ping
            addView(hBarChartVelocitiesTitle,
                LPL.createMW().margins(RealSizes.d16,0,RealSizes.d16,
                    0).get())
            // Added without layout params, because its height depends on the country count and is
            // set in its process method once data is known.
            addView(hBarChartVelocities)
            addView(hBarChartPingTitle,
                LPL.createMW().margins(RealSizes.d16,0,RealSizes.d16,
                    0).get())
            addView(hBarChartPing)
        }
    }

    override fun getInAppUrl(): String { return "/admin/speedstat" }
    override fun getTitle(): CharSequence? { return "Статистика скорости" }

    /**
     * Scans every time/size pair of every item and returns the smallest and largest finite value:
     * velocity in kb/s, or duration in seconds. Because it starts from Float.MAX_VALUE and 0, an
     * input with no valid pair returns (Float.MAX_VALUE, 0).
     */
    private fun calcMinMax(regenerateCountries:Boolean, makeVelocityFromTime:Boolean): Pair<Float,Float> {
        var minValue = Float.MAX_VALUE
        var maxValue = 0F
        // Cleared only when regenerating, so countries missing from a newer result disappear from
        // the charts.
        if(regenerateCountries) countries.clear()
        data.itterate("items") {
            try {
                if(regenerateCountries) {
                    // The country is added before the stats are checked, so an item with no usable
                    // pairs still takes a row on the country charts.
                    val country = it.getString(defCountry(it), "country")
                    if(country != null) countries.add(country)
                }
                val reqTimeMsStat = it.getString("", "reqTimeMsStat").splitTokenizer(delimiterConst)
                val reqSizeBtStat = it.getString("", "reqSizeBtStat").splitTokenizer(delimiterConst)
                // Lists of unequal length cannot be paired, so the whole item is skipped. Within
                // equal lists, any pair where either token fails to parse is skipped.
                if(reqTimeMsStat.size == reqSizeBtStat.size) {
                    reqTimeMsStat.forEachIndexed { index, sTime ->
                        val iTime = sTime.toIntOrNull()
                        val iSize = reqSizeBtStat[index].toIntOrNull()
                        if(iTime != null && iSize != null) {
                            // Bytes divided by 1024 give KB and milliseconds divided by 1000 give
                            // seconds, so 2048 bytes in 500 ms give 2 / 0.5 = 4 kb/s. A time of
                            // zero divides by 0F and yields Infinity, or NaN when the size is also
                            // zero.
                            val value =
                                if(makeVelocityFromTime) (iSize / 1024F) / (iTime / 1_000F)
                                else iTime / 1_000F
                            // isFinite keeps those Infinity and NaN results out of both bounds.
                            if(value.isFinite() && value < minValue) minValue = value
                            if(value.isFinite() && value > maxValue) maxValue = value
                        }
                    }
                }
            }
            catch (e:Exception) { e.printStackTrace() }
        }
        return Pair(minValue,maxValue)
    }
    /**
     * Builds the label passed as the first argument when reading the country field: the
     * userCountry value prefixed with u:, or undefined when that lookup returns null. calcMinMax
     * and both per-country charts all use it, so their country strings match.
     */
    private fun defCountry(item: DataResultDynamic) =
        item.getString(null,"userCountry")?.let { "u:$it" } ?: "undefined"
    /**
     * Sorts each value into one of numOfRangesConst buckets; callers only use the bucket sizes.
     * Range i covers [min + (i-1)*diff, min + i*diff). Example: min 0, diff 2, value 3
     * goes to range 2.
     */
    private fun prepareOutputWithRanges(makeVelocityFromTime: Boolean, minValue: Float, maxValue: Float, diffValue: Float): Array<ArrayList<Float>> {
        // One list per bucket; index 0 holds range 1.
        val output = Array(numOfRangesConst) { ArrayList<Float>() }
        data.itterate("items") {
            // Repeats calcMinMax's pairing and value formula, so the bucketed values are measured
            // the same way as the bounds.
            val reqTimeMsStat = it.getString("", "reqTimeMsStat").splitTokenizer(delimiterConst)
            val reqSizeBtStat = it.getString("", "reqSizeBtStat").splitTokenizer(delimiterConst)
            if(reqTimeMsStat.size == reqSizeBtStat.size) {
                reqTimeMsStat.forEachIndexed stat@ { index, sTime ->
                    val iTime = sTime.toIntOrNull()
                    val iSize = reqSizeBtStat[index].toIntOrNull()
                    if(iTime != null && iSize != null) {
                        val value =
                            if(makeVelocityFromTime) (iSize / 1024F) / (iTime / 1_000F)
                            else iTime / 1_000F
                        // define range
                        for (rangeIndex in 1 .. numOfRangesConst) {
                            val currentRange = minValue + ((rangeIndex-1) * diffValue)
                            // The upper bound is exclusive. With min 0 and max 10 the step is 2,
                            // so the value 10 matches no range; Infinity and NaN match none
                            // either. Such values fall through to the last bucket and are recorded
                            // as maxValue.
                            if(value >= currentRange && value < minValue + (rangeIndex * diffValue)) {
                                output[rangeIndex-1].add(value)
                                // Returns from this pair's lambda only, so the loop moves on to
                                // the next pair of the same item.
                                return@stat
                            }
                        }
                        // otherwise add as the max one
                        output[numOfRangesConst-1].add(maxValue)
                    }
                }
            }
        }
        return output
    }
    /**
     * Buckets request durations in seconds into five equal ranges between the observed minimum and
     * maximum, and plots how many requests fall in each.
     */
    private fun processDataBarChartTimes() {
        // calculate bounds
        val (minValue,maxValue) = calcMinMax(regenerateCountries = false, makeVelocityFromTime = false)
        // Width of each range. For example, durations from 0.5 s to 10.5 s give (10.5 - 0.5) / 5 =
        // 2 s per bucket.
        val diffValue = (maxValue-minValue) / numOfRangesConst
        // calculate output
        val output = prepareOutputWithRanges(makeVelocityFromTime = false, minValue = minValue,
            maxValue = maxValue, diffValue = diffValue)
        // normalize for showing
        val entries = ArrayList<BarEntry>().apply {
            // x is the 1-based bucket number, which TimeRangeAxisFormatter expects. Empty buckets
            // get no bar, so x values can have gaps, such as 1, 2, 5.
            var index = 0
            output.forEach {
                index++
                if(it.isNotEmpty())
                    add(BarEntry(index.toFloat(), it.size.toFloat()))
            }
        }
        // update values
        val dataSet = BarDataSet(entries, getTitle().toString()).apply {
            valueTextSize = 12f
            // One generated color per bar.
            setColors(*BitmapHelper.GenerateColors(entries.size))
            valueFormatter = TimeValueFormatter()
            formLineWidth = 1000f
        }
        // setup axis x labels
        barChartTimes.xAxis.valueFormatter = TimeRangeAxisFormatter(minValue,diffValue)
        // update on diagram
        barChartTimes.data = BarData(dataSet)
        barChartTimes.invalidate()
    }
    /**
     * Same pipeline as processDataBarChartTimes, but on velocities in kb/s. It also passes
     * regenerateCountries = true, so it must run before the two per-country charts are rebuilt.
     */
    private fun processDataBarChartVelocities() {
        // calculate bounds
        val (minValue,maxValue) = calcMinMax(regenerateCountries = true, makeVelocityFromTime = true)
        val diffValue = (maxValue-minValue) / numOfRangesConst
        // calculate output
        val output = prepareOutputWithRanges(makeVelocityFromTime = true, minValue = minValue,
            maxValue = maxValue, diffValue = diffValue)
        // normalize for showing
        val entries = ArrayList<BarEntry>().apply {
            var index = 0
            output.forEach {
                index++
                if(it.isNotEmpty())
                    add(BarEntry(index.toFloat(), it.size.toFloat()))
            }
        }
        // update values
        val dataSet = BarDataSet(entries, getTitle().toString()).apply {
            valueTextSize = 12f
            setColors(*BitmapHelper.GenerateColors(entries.size))
            valueFormatter = VelocityValueFormatter()
            formLineWidth = 1000f
        }
        // setup axis x labels
        barChartVelocities.xAxis.valueFormatter = VelocityRangeAxisFormatter(minValue,diffValue)
        // update on diagram
        barChartVelocities.data = BarData(dataSet)
        barChartVelocities.invalidate()
    }
    /**
     * For each country, takes the ping field of every matching item and plots the median as one
     * horizontal bar labelled with the country, largest first. The height is set from
     * countries.size, even when a country ends up with no bar.
     */
    private fun processDataForHBarChartPing() {
        // Layout params based on amount of items
        hBarChartPing.layoutParams = LPL.create(countries.size * horBarHeightConst)
            .marginTop(RealSizes.d8).get()
        // Processing data
        val entries = ArrayList<BarEntry>().apply {
            // Rescans all items once per country, so the work grows with countries times items.
            countries.forEachIndexed { index, country ->
                val all = ArrayList<Float>().apply {
                    // collect all data
                    data.itterate("items") {
                        if(country == it.getString(defCountry(it), "country")) {
                            // Ping may use a decimal comma, which is replaced so that 12,5 parses
                            // as 12.5. Any string that still fails to parse is dropped.
                            val pingStr = it.getString(null, "ping")
                            pingStr?.let {
                                try { pingStr.replace(',','.').toFloat() } catch (e:Throwable) { null }
                            }?.let { add(it) }
                        }
                    }
                }
                // calc median
                if(all.isNotEmpty()) {
                    // Takes the median by sorting and picking index size / 2, which is the upper
                    // middle for even sizes: [10, 20, 30, 40] gives 30.
                    all.sort()
                    val med = all.getOrNull(all.size / 2)
                    // x holds the country's position for now and is overwritten with 0 to n-1
                    // after the descending sort. The country string is stored as the entry's data
                    // for the axis label.
                    med?.let { add(BarEntry(index.toFloat(), it, country)) }
                }
            }
        }
        // Sort entries by descending y
        if(entries.size> 1) entries.sortWith(DescendingYComparator())
        // Assign correct x
        entries.forEachIndexed { index, it -> it.x = index.toFloat() }
        // update values
        val dataSet = BarDataSet(entries, "").apply {
            valueTextSize = 15f
            setColors(*BitmapHelper.GenerateColors(entries.size))
        }
        // setup axis x labels
        hBarChartPing.xAxis.let {
            // One label per bar, so that every country name is drawn.
            it.labelCount = entries.size
            // The formatter finds the entry whose x equals the axis value. This works because x
            // values were reassigned to 0 through n-1 after sorting.
            it.valueFormatter = PingCountryAxisFormatter(entries)
        }
        // update on diagram
        hBarChartPing.data = BarData(dataSet)
        hBarChartPing.invalidate()
    }
    /**
     * Per-country median velocity in kb/s. It follows the same flow as
     * processDataForHBarChartPing, but gathers every time/size pair instead of a single ping
     * value.
     */
    private fun processDataForHBarChartVelocities() {
        // Set here because the chart was added without layout params.
        hBarChartVelocities.layoutParams =
            LPL.create(countries.size * horBarHeightConst)
                .marginTop(RealSizes.d8).get()
        // Processing data
        val entries = ArrayList<BarEntry>().apply {
            countries.forEachIndexed { index, country ->
                val all = ArrayList<Float>().apply {
                    // collect all data
                    data.itterate("items") {
                        if(country == it.getString(defCountry(it), "country")) {
                            val reqTimeMsStat = it.getString("", "reqTimeMsStat").splitTokenizer(delimiterConst)
                            val reqSizeBtStat = it.getString("", "reqSizeBtStat").splitTokenizer(delimiterConst)
                            // Pairs tokens by position as calcMinMax does, but values are not
                            // checked for finiteness here. A zero time therefore adds Infinity to
                            // the list, or NaN when the size is also zero.
                            if(reqTimeMsStat.size == reqSizeBtStat.size) {
                                reqTimeMsStat.forEachIndexed { index2, sTime ->
                                    val iTime = sTime.toIntOrNull()
                                    val iSize = reqSizeBtStat[index2].toIntOrNull()
                                    if(iTime != null && iSize != null)
                                        add((iSize / 1024F) / (iTime / 1_000F))
                                }
                            }
                        }
                    }
                }
                // calc median
                if(all.isNotEmpty()) {
                    // Uses the same upper-middle median, so the velocities 1, 4, 9 give 4.
                    all.sort()
                    val med = all.getOrNull(all.size / 2)
                    med?.let { add(BarEntry(index.toFloat(), it, country)) }
                }
            }
        }
        // Sort entries by descending y
        if(entries.size> 1) entries.sortWith(DescendingVelocityComparator())
        // Assign correct x
        entries.forEachIndexed { index, it -> it.x = index.toFloat() }
        // update values
        val dataSet = BarDataSet(entries, "").apply {
            valueTextSize = 15f
            setColors(*BitmapHelper.GenerateColors(entries.size))
        }
        // setup axis x labels
        hBarChartVelocities.xAxis.let {
            it.labelCount = entries.size
            // Labels come from each entry's stored country string, matched by x as on the ping
            // chart.
            it.valueFormatter = VelocityCountryAxisFormatter(entries)
        }
        // update on diagram
        hBarChartVelocities.data = BarData(dataSet)
        hBarChartVelocities.invalidate()
    }

}
