/*
 * Draws one fixed-height history row: a shadowed panel with a two-line type name and relative date
 * on the left, a formatted amount on the right, and a tap that opens the row's "link" value.
 * setData builds the amount layout, records its width and clears the name layout. The next onDraw
 * rebuilds the name layout in the space that width leaves, renders it through getterSlName and
 * draws the resulting bitmap. slValue is lateinit, so setData must run before the first draw.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.StaticLayout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.maxLineWidth
import com.session.core.extensions.measureSpec
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.runUrl
import com.session.core.utils.DateFormats
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIItemPrivilegeTypeSumHistory(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        /**
         * rightPlace is twice this inset, so the amount ends two insets from the right edge while
         * the panel ends one inset from it.
         */
        private val padHorizontal = RealSizes.d16
        private val rightPlace = padHorizontal + padHorizontal
        private val blockHeight = RealSizes.d50
        /**
         * Light grey fill with a shadow blurred by f3, no offset and black at alpha 0x28; every
         * instance shares it through the companion.
         */
        private val paintShadow = Paint().apply {
            color = 0xfff8f8f8.toInt()
            setShadowLayerSafe(RealSizes.f3, 0f, 0f, Color.argb(0x28, 0, 0, 0))
        }
    }

    /**
     * Null means the name layout must be rebuilt on the next draw; setData sets it back to null.
     */
    private var slName: StaticLayout? = null
    private lateinit var slValue: StaticLayout
    private val getterSlName = BitmapPaintGetter(this)


    /**
     * These hold the width of the widest line of each layout; widthSlValue is set in setData and
     * narrows the space given to the name.
     */
    private var widthSlName = 0
    private var widthSlValue = 0

    init {
        // Does nothing when the data has no "link" string.
        click {
            getData().string("link")?.runUrl()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The incoming height spec is replaced, so every row is exactly blockHeight tall.
        super.onMeasure(widthMeasureSpec, blockHeight.measureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = measuredWidth
        val padL = padHorizontal + RealSizes.d16
        // Рисуем тень
        Paints.RectF.set(
            padHorizontal.toFloat(),
            -RealSizes.d3.toFloat(),
            (padHorizontal + (width - padHorizontal - padHorizontal)).toFloat(),
            (measuredHeight + RealSizes.d3).toFloat()
        )
        // The rect runs d3 past the top and bottom, so its top and bottom edges lie outside the
        // view's height.
        canvas.drawRect(Paints.RectF, paintShadow)

        // This local copy shadows the field; the apply block below assigns the new layout to it,
        // so the write-back below stores that same layout.
        var slName = slName
        run {
            if (slName == null) {
                // Type name and relative date on two lines, trimmed to the width left after padL,
                // rightPlace and the amount's width.
                this.slName = ImageDrawer2.trimChars(
                    CharsStyler.create(getData().getString("", "type", "name"))
                        .append("\n")
                        .append(getData().getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")?.let { DateFormats.getRelativeDate(it) } ?: "", 13, 0xff999999.toInt())
                        .get(),
                    2,
                    Paints.GetPaint("OpenSans-Regular.ttf", 14, Color.BLACK),
                    measuredWidth - rightPlace - padL - widthSlValue
                )
                    .apply { slName = this; widthSlName = maxLineWidth.toInt() }
                    .apply {
                        getterSlName.setStaticLayout(this)
                    }
            }
            this.slName = slName
            getterSlName.bitmap?.let{
                // The destination width is the bitmap width divided by getterSlName.lastSlscale,
                // and its height is the whole row.
                Paints.Rect. set(padL, 0, padL + (it.width / getterSlName.lastSlscale).toInt(), measuredHeight)
                ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
            }
        }

        run {
            // Right-aligns the amount: with a width of 1080 px, rightPlace of 96 px and
            // widthSlValue of 200 px, left is 1080 - 96 - 200 = 784.
            val left = width - rightPlace - widthSlValue
            canvas.save()
            // Centres the amount vertically; integer division may drop half a pixel.
            canvas.translate(left.toFloat(), ((measuredHeight - slValue.height) / 2).toFloat())
            slValue.draw(canvas)
            canvas.restore()
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Forces the name layout to be rebuilt for the new data, within the new amount's width, on
        // the next draw.
        this.slName = null
        // Reads "amount" with 0.0 as the default, so a missing amount is still formatted and
        // drawn.
        this.slValue = Paints.GetSL(FormatHelper.getPrice(getData().getDouble(0.0, "amount")), "OpenSans-SemiBold.ttf", 14, Color.BLACK)
            .apply { widthSlValue = maxLineWidth.toInt() }
    }
}
