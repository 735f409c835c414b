/*
 * Centered title row of at most two lines, whose height is forced to exactly data.height, or d40
 * when no DataItemTitleCenter is bound. The string overload clears the bound data, so it falls
 * back to d40 and a fixed bold size of 12. The data overload picks SemiBold or Regular at
 * data.fontSize and applies data.color as the background.
 */
package com.session.core.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataItemTitleCenter
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

class UIItemTitleCenter(context: Context) : RelativeLayout(context), ListVisualizer.DataBinder<DataItemTitleCenter> {

    internal var text: TextView
    private var data: DataItemTitleCenter? = null

    init {
        setBackgroundColor(0xfff5faff.toInt())

        text = TextView(context)
        text.setPadding(RealSizes.d16, 0, RealSizes.d16, 0)
        text.maxLines = 2
        text.gravity = Gravity.CENTER
        addView(text, LPR.createMW().center().get())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // EXACTLY mode discards the parent's height spec, so the row's height never depends on its
        // text.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(data?.height ?: RealSizes.d40, View.MeasureSpec.EXACTLY))
    }

    fun setData(title: String) {
        data = null
        // This overload uppercases with the default locale, unlike UIItemTitle, which uses
        // Locale.ROOT; data-bound titles are shown as given.
        text.text = title.toUpperCase()
        Paints.SetText(text, "OpenSans-Bold.ttf", 12, 0xff000000.toInt())
    }

    override fun setData(position: Int, data: DataItemTitleCenter) {
        this.data = data

        setBackgroundColor(data.color)
        text.text = data.title
        Paints.SetText(text, if (data.isBold) "OpenSans-SemiBold.ttf" else "OpenSans-Regular.ttf", data.fontSize, 0xff000000.toInt())
    }

}
