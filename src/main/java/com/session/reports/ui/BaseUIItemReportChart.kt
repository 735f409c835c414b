/*
 * Builds a white card with a title bar (icon, title, value), an optional period selector, a sum
 * line and a bar or line chart, all driven by one dynamic data item. setData styles the card and
 * builds the selector. Attaching to a window, or actualizeData, then calls tryLoadChartData, which
 * works out the request args from the chosen or default period, draws any cached result at once
 * and sends a request unless its token is already marked as loaded. Replies arrive through handle,
 * which accepts only the result whose token matches the last request. The two companion
 * collections are shared by every instance.
 */
package com.session.reports.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataItemSegment
import com.session.core.data.ISelectSegment
import com.session.core.extensions.Args
import com.session.core.extensions.gone
import com.session.core.extensions.str
import com.session.core.extensions.visible
import com.session.core.extensions.withColor
import com.session.core.ui.FitImageLayout
import com.session.core.ui.UIItemSegment
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.reports.api.RequestReportsCounter
import com.session.reports.charts.BarChartView
import com.session.reports.charts.ChartDataSource
import com.session.reports.charts.LineChartView
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.ThreadTransanction
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.BaseBindedViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
abstract class BaseUIItemReportChart(context: Context,isBar:Boolean): BaseBindedViewItem<DataResultDynamic.DataItemDynamic>(
    context ) {

    companion object{
        /**
         * Keyed by the item's "id" integer, it holds the period index last picked in the selector,
         * so a recreated card for the same id starts on that period.
         */
        private val mapSelectedPeriod = HashMap<Int,Int>()
        /**
         * Tokens whose response has reached handle; tryLoadChartData skips sending for a token
         * found here and removes the token when the cache has no entry for it.
         */
        val setChartIds = HashSet<Int>()
    }
    private val topBar = RelativeLayout(context)
    val icon = FitImageLayout(context)
    private val titleText = TextView(context).apply { PaintsSessia.SetWhite(this,14) }
    private val valueText = TextView(context).apply { PaintsSessia.SetWhite(this,14) }
    private val segmentPeriod = UIItemSegment(context).apply { setSideMargin(RealSizes.d10) }
    private val sumText = TextView(context).apply { PaintsSessia.SetBlack(this,13) }
    /**
     * Indexed by period, in the same order as getPeriodStr (0 all, 1 year, 2 month, 3 week); its
     * size bounds every period index used below.
     */
    private val periodCharSeqs = arrayOf<CharSequence>(CharsStyler.create().appendWithSize("ui_charts_period_all".str, 14).get(),CharsStyler.create().appendWithSize("ui_charts_period_year".str, 14).get(),CharsStyler.create().appendWithSize("ui_charts_period_month".str, 14).get(),CharsStyler.create().appendWithSize("ui_charts_period_week".str, 14).get())
    private var lastChartData: DataResultDynamic? = null
    /**
     * isBar picks the chart kind once, and all later calls go through ChartDataSource.
     */
    private val chart: ChartDataSource = if(isBar) BarChartView(context) else LineChartView(context)
    /**
     * Token of the latest request; handle ignores results that carry any other token.
     */
    private var token = 0

    private var unit: String? = null

    /**
     * A remembered period wins over the item's "defaultPeriod", and the result is clamped to 0..3,
     * so a defaultPeriod of 7 becomes 3 (week).
     */
    private fun getDefaultPeriod(dataItem:DataResultDynamic.DataItemDynamic)
    = (mapSelectedPeriod[dataItem.getInteger(0,"id")]?:dataItem.getInteger(0,"defaultPeriod")).coerceIn(0,periodCharSeqs.size - 1)

    /**
     * Reads "period" from each periodTabs entry (-1 when missing) and drops values outside 0..3,
     * so [1, 5, 3] gives [1, 3]; an empty result becomes null, so callers treat "no usable tabs"
     * the same as "no tabs".
     */
    private fun getIntPeriodArray(intList:List<DataResultDynamic.DataItemDynamic>?) = intList?.map { it.getInteger(-1,"period") }?.filter { it >= 0 && it < periodCharSeqs.size }?.toTypedArray().let { if (it.isNullOrEmpty()) null else it }


    /**
     * Any index outside 0..3 falls back to "month".
     */
    private fun getPeriodStr(pos:Int) = when(pos){
        0 -> "all"
        1 -> "year"
        2 -> "month"
        3 -> "week"
        else -> "month"
    }

    /**
     * Redraws only when the new result's hash differs from the last one, but always records the
     * new result.
     */
    private fun setChartData(result: DataResultDynamic){
        if(lastChartData == null || lastChartData.hashCode() != result.hashCode()) {
            setSumText(result.getDouble(null,"sum"))
            chart.setData(result)
        }
        lastChartData = result
    }

    /**
     * With a null sum the line is blank; the unit suffix is left out when unit is null.
     */
    private fun setSumText(sum:Double?){
        var text = ""
        if(sum != null) {
            text = "chart_tv_sum_title".str + " " + FormatHelper.getPrice(sum) + " " + (unit ?: "")
        }
        sumText.text = text
    }

    private fun tryLoadChartData(){
        val data = getData()
        // When the selector is shown, the selected tab position is mapped back through the tab
        // list to a period index; a position with no tab, or a hidden selector, falls back to
        // getDefaultPeriod. Args are period name, deltaByDate (default true), id and accountId,
        // and the same spread goes to getToken, getCacheData and Send.
        val args = Args(getPeriodStr(if(segmentPeriod.isShown) getIntPeriodArray(data.getItemsArray("id",null,false,"periodTabs","{index}"))?.getOrNull(segmentPeriod.data.selected[0].toInt()) ?: getDefaultPeriod(data) else getDefaultPeriod(data)),data.getBoolean(true,"deltaByDate"),data.getString(null,"id"),data.getInteger(null,"accountId"))
        token = RequestReportsCounter.getToken(*args).toInt()
        val cached = RequestReportsCounter.getCacheData(*args)
        if(cached != null) {
            setChartData(cached as DataResultDynamic)
        }
        // With no cache entry the old chart and sum are wiped and the token is unmarked, so the
        // request below goes out.
        if(cached == null){
            lastChartData = null
            chart.clearData()
            sumText.text = ""
            setChartIds.remove(token)
        }
        // A cache hit whose token is already marked sends nothing; every other case sends a
        // request.
        if (!setChartIds.contains(token))
        RequestReportsCounter.Send(*args)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        tryLoadChartData()
    }

    override fun actualizeData(data: DataResultDynamic.DataItemDynamic) {
        super.actualizeData(data)
        tryLoadChartData()
    }

    override fun changeData(data: DataResultDynamic.DataItemDynamic) {
        super.changeData(data)
        ThreadTransanction.AppLog.log("ChartSessia","changeData")
    }

    /**
     * On an OK report event, the token is marked so that later loads with the same args rely on
     * the cache and do not resend.
     */
    override fun handle(event:Int,param:Any?){
        if(RequestReportsCounter.hasOKEvent(event)){
            val result = RequestReportsCounter.getResultFromParam(param)
            if(result.token != null && result.token == token){
                setChartIds.add(token)
                setChartData(result.data as DataResultDynamic)
            }
        }
    }

    /**
     * Stacks the top bar (height d54), the selector, the centred sum and the chart (height d150)
     * vertically; the title fills the space between the icon and the value.
     */
    init {
        setBackgroundColor(Color.WHITE )
        addView(topBar, LPR.create(RealSizes.d54).get())
        addView(segmentPeriod, LPR.createMW().below(topBar).marginLeft(RealSizes.d3).marginRight(RealSizes.d3).get())
        addView(sumText, LPR.createWrap().below(segmentPeriod).centerH().marginTop(RealSizes.d8).get())
        addView(chart.chart, LPR.create(RealSizes.d150).below(sumText).marginTop(RealSizes.d0).marginBottom(RealSizes.d8).get())
        val iconSize = RealSizes.d32
        topBar.addView(icon,LPR.create(iconSize,iconSize).left().centerV().marginLeft(RealSizes.d16).get())
        topBar.addView(valueText, LPR.createWrap().right().centerV().marginRight(RealSizes.d12).get())
        topBar.addView(titleText, LPR.createMW().centerV().leftOf(valueText).margins(RealSizes.d52,0,RealSizes.d8,0).get())
    }

    protected override fun setData(data: DataResultDynamic.DataItemDynamic) {
        unit = data.getString(null,"unit")
        // Color strings that are missing or unparsable fall back to white background, black text
        // and no icon background.
        val background = try {
            Color.parseColor(data.getString("#ffffff","backgroundColor")!!)
        } catch (t: Throwable) {
            Color.WHITE
        }
        val iconBackground = try {
            Color.parseColor(data.getString(null,"iconBackgroundColor")!!)
        } catch (t: Throwable) {
            null
        }
        val fontColor = try {
            Color.parseColor(data.getString(null,"textColor")!!)
        } catch (t: Throwable) {
            Color.BLACK
        }
        // The selector appears only when at least one valid period tab exists, and the tab equal
        // to getDefaultPeriod starts selected.
        val segmentPeriods = getIntPeriodArray(data.getItemsArray("id",null,false,"periodTabs","{index}"))
        if(segmentPeriods != null){
            segmentPeriod.visible()
            segmentPeriod.setData(0,
                DataItemSegment(
                    segmentPeriods.map { periodCharSeqs[it] }.toTypedArray(),segmentPeriods.map { 1f }.toFloatArray(),
                    segmentPeriods.map { it == getDefaultPeriod(data) }.toBooleanArray(),false,object:ISelectSegment{
                        // The load reads the period from the selector's own selection, not from
                        // mapSelectedPeriod, which is written afterwards and only when the item
                        // has an id.
                        override fun onSelect(position: Int, selected: Boolean, item: DataItemSegment) {
                            tryLoadChartData()
                            data.getInteger(null,"id")?.let {
                                mapSelectedPeriod[it.toInt()] = segmentPeriods[position]
                            }
                        }
                    }
                ).apply { isAccentColors = true }
            )
        }else segmentPeriod.gone()

        topBar.setBackgroundColor(background)
        val iconUrl = data.getString(null,"icon")
        // The title's left margin is d16 with no icon and d52 with one, so it clears the d32 icon
        // placed at d16.
        if(iconUrl.isNullOrBlank()) {
            icon.Clear()
            val iconSize = RealSizes.d16
            titleText.layoutParams = (titleText.layoutParams as RelativeLayout.LayoutParams)?.apply { leftMargin = iconSize }
        } else {
            ImageLoader.Load(icon, iconUrl)
            val iconSize = RealSizes.d52
            titleText.layoutParams = (titleText.layoutParams as RelativeLayout.LayoutParams)?.apply { leftMargin = iconSize }
        }

        val name = data.getString("","name")!!
        if(iconBackground != null) {

        }
        titleText.text = name.withColor(fontColor)
        // A numeric value is formatted as a price; otherwise the raw string is used, and if
        // neither exists the value text is cleared.
        val value = data.getDouble(null,"value")?.let { FormatHelper.getPrice(it) }?:data.getString(null,"value")
        if(value != null)
            // Unit defaults to "" here, so a missing unit adds nothing after the bold value.
            valueText.text = CharsStyler.create().appendBold(value + " ",fontColor).append(data.getString("","unit"),fontColor).get()
        else valueText.text = ""

        // The chart gets the whole item for setup, apart from the result data that setChartData
        // passes in later.
        chart.setupData(data)
    }
}
