/*
 * Draws one fixed-height rating history row on a white background: a name with a relative date
 * under it on the left, a formatted amount on the right and a light-grey divider along the bottom.
 * setData clears the name layout and builds the amount layout. onDraw then builds the name layout
 * once, on the first draw after each setData, because its width depends on measuredWidth and on
 * the amount's width. setData therefore has to run before the row is drawn. onMeasure sets the
 * height to blockHeight whatever the parent asks for.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color

import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.utils.DateFormats
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

class UIItemRatingHistoryBig(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        private val rightPlace = RealSizes.d20
        private val blockHeight = RealSizes.d56
    }

    private lateinit var slValue: StaticLayoutWrapper
    /**
     * Null means the name must be rebuilt in the next onDraw for the current data.
     */
    private var slName: StaticLayoutWrapper? = null

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Clearing here makes onDraw rebuild the name, so a reused row cannot keep the previous
        // item's text.
        slName = null
        // Passes 0.0 as the fallback when "amount" is missing.
        val strVal = FormatHelper.getPrice(getData().getDouble(0.0, "amount"))
        slValue = Paints.GetSL(strVal, "OpenSans-SemiBold.ttf", 18, Color.BLACK).wrap()

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)

        val padHor = RealSizes.d16
        // The name gets the width left after the amount, its right margin, the left padding and a
        // d5 gap, so the two texts cannot overlap.
        if (slName == null) {
            // name and relative date, trimmed to two lines beside the value
            val name = ImageDrawer2.trimChars(CharsStyler
                    .create(getData().getString("", "rating_type", "name")).append("\n")
                    .append(getData().getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")?.let {
                        // When getDate returns null, the second line is an empty string.
                        DateFormats.getRelativeDate(it)
                    } ?: "", 15, 0xff999999.toInt())
                    .get(),
                    2,
                    Paints.GetPaint("OpenSans-Regular.ttf", 16, Color.BLACK),
                    measuredWidth - slValue.width - rightPlace - padHor - RealSizes.d5)
                    .wrap()
            slName = name
        }

        slName?.drawCenterY(canvas, padHor, measuredHeight)
        // Right-aligned, so the amount always ends rightPlace from the right edge.
        slValue.drawCenterY(canvas, measuredWidth - rightPlace - slValue.width, measuredHeight)

        // The d1-high divider is inset by padHor on both sides and sits at the very bottom.
        canvas.drawRect(Paints.Rect.apply {
            set(padHor, measuredHeight - RealSizes.d1,
                    measuredWidth - padHor, measuredHeight)
        }, Paints.FillPaint.apply { color = 0xfff2f2f2.toInt() })

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, blockHeight.getMeasureSpec())
    }

}
