/*
 * Draws a fixed-height row on a white background with a two-line type name and relative date at
 * the left, the formatted amount at the right and a thin divider at the bottom; a tap opens the
 * "link" value. setData builds the amount layout and clears the name layout. onDraw then lazily
 * rebuilds the name layout in the width the amount leaves, so setData must run before the first
 * draw.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.measureSpec
import com.session.core.extensions.wrap
import com.session.core.runUrl
import com.session.core.utils.DateFormats
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIItemPrivilegeTypeSumHistoryBig(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        private val rightPlace = RealSizes.d20
        /**
         * onMeasure applies this as an exact height regardless of the parent's height spec.
         */
        private val blockHeight = RealSizes.d56
    }

    /**
     * Null until the first draw after setData, then kept between draws, so trimming runs once per
     * data item.
     */
    private var slName: StaticLayoutWrapper? = null
    private lateinit var slValue: StaticLayoutWrapper

    init {
        click {
            getData().string("link")?.runUrl()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, blockHeight.measureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)
        val size16dp = RealSizes.d16

        run {
            if (slName == null) {
                // Uses a larger font (16, with a 15 date line) than the compact row. The width
                // left for it is the row minus the amount, rightPlace, the left inset d16 and a d5
                // gap.
                this.slName = ImageDrawer2.trimChars(
                    CharsStyler.create(getData().getString("", "type", "name"))
                        .append("\n")
                        .append(getData().getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")?.let { DateFormats.getRelativeDate(it) } ?: "", 15, 0xff999999.toInt())
                        .get(),
                    2,
                    Paints.GetPaint("OpenSans-Regular.ttf", 16, Color.BLACK),
                    measuredWidth - slValue.width - rightPlace - size16dp - RealSizes.d5
                ).wrap()
            }
            slName?.drawCenterY(canvas, size16dp, measuredHeight)
        }

        // Right-aligns the amount so it ends rightPlace from the right edge.
        slValue.drawCenterY(canvas, measuredWidth - rightPlace - slValue.width, measuredHeight)

        // The divider is d1 high along the bottom edge, inset d16 on both sides.
        Paints.Rect.set(size16dp, measuredHeight - RealSizes.d1, measuredWidth - size16dp, measuredHeight)
        // The colour is set on the shared Paints.FillPaint right before it is used.
        Paints.FillPaint.color = 0xfff2f2f2.toInt()
        canvas.drawRect(Paints.Rect, Paints.FillPaint)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        this.slName = null
        // "amount" defaults to 0.0 and is drawn at size 18, larger than the name.
        this.slValue = Paints.GetSL(FormatHelper.getPrice(getData().getDouble(0.0, "amount")), "OpenSans-SemiBold.ttf", 18, Color.BLACK)
            .wrap()
    }
}
