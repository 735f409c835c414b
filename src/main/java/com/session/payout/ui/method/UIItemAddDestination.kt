/*
 * Draws a fixed-height white row with a "+" glyph followed by the label from "add".str, both in
 * the same purple semi-bold font. Both labels are built once at construction and painted directly
 * in onDraw, with no child views. The row ignores its data item, so every instance looks the same.
 */
package com.session.payout.ui.method

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.extensions.measureSpec
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

class UIItemAddDestination(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {
    private val slPlus = Paints.GetSL("+", "OpenSans-SemiBold.ttf", 26, Color.rgb(97, 59, 254)).wrap()
    private val slAdd = "add".str.let { Paints.GetSL(it, "OpenSans-SemiBold.ttf", 16, Color.rgb(97, 59, 254)).wrap() }

    init {
        setBackgroundColor(Color.WHITE)
    }

    /**
     * Nothing is read from the item, so binding new data changes nothing on screen.
     */
    override fun setData(data: DataResultDynamic.DataItemDynamic) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val toLeft = RealSizes.d28
        slPlus.draw(canvas, toLeft, 0, measuredHeight)
        // The label starts after the plus glyph's width plus a d16 gap, so both share the d28 left
        // inset; each is drawn between 0 and measuredHeight.
        slAdd.draw(canvas, toLeft + slPlus.width + RealSizes.d16, 0, measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is replaced by d50, so the row height is fixed while the width
        // still follows the parent.
        super.onMeasure(widthMeasureSpec, RealSizes.d50.measureSpec)
    }
}
