/*
 * Renders a profile row, RealSizes.d50 high, with a city label on the left and the chosen city
 * name on the right. Tapping the row opens the core city picker and sends the picked city as
 * Events.eventSetCity instead of changing the row. The row changes only when setData is called
 * again with a new DataItemCity.
 */
package com.session.account.data.edit

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.session.core.Events
import com.session.core.data.DataResultCities
import com.session.core.interfaces.getCoreUi
import com.session.core.sendEvent
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

internal class UIItemProfileCity(context: Context) : BaseViewItem<DataItemCity>(context) {
    internal var textDate: TextView
    internal var text: TextView

    init {
        text = TextView(context)
        PaintsSessia.SetBlack(text, 14)
        text.setPadding(RealSizes.d16, 0, RealSizes.d16, 0)
        text.text = ScreenUtils.getStr("city")
        addView(text, LPR.createMW().centerV().get())
        textDate = TextView(context)
        PaintsSessia.SetText(textDate, 14, 0xFF999999.toInt())
        textDate.setPadding(RealSizes.d16, 0, RealSizes.d16, 0)
        // The borndate string is shown only until setData replaces it with the city name or the
        // select_city prompt.
        textDate.text = ScreenUtils.getStr("borndate")
        addView(textDate, LPR.createWrap().centerV().right().get())
        setOnClickListener { v: View? -> showDialogCountries() }
    }

    private fun showDialogCountries() {
        getCoreUi().selectCity(context) { item: DataResultCities.DataCity -> sendEvent(Events.eventSetCity, item) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d50, MeasureSpec.EXACTLY))
    }

    override fun setData(date: DataItemCity) {
        // A null name shows the grey prompt; any non-null name, even an empty one, is shown in
        // black.
        if (date.name != null) {
            textDate.setTextColor(Color.BLACK)
            textDate.text = date.name
        } else {
            textDate.setTextColor(0xFF999999.toInt())
            textDate.text = ScreenUtils.getStr("select_city")
        }
    }
}
