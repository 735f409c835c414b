/*
 * Draws one row of a rating history list, with the rating type name and its date on the left and
 * the amount right-aligned. setData builds the amount layout right away, but the name layout is
 * built on the first draw because its trim width depends on measuredWidth. Each row draws a
 * rounded rect that starts above its top and, unless it is the last row, runs past its bottom.
 * Stacked rows therefore join into one card, with rounded corners showing only at its bottom, on
 * the last row, which is GridPadding1 taller.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.utils.DateFormats
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool

class UIItemRatingHistory(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        private val padHorizontal = AppConst.GridPadding1
        /**
         * The amount's right inset, and also the space reserved on the right when trimming the
         * name.
         */
        private val rightPlace = padHorizontal + RealSizes.d16
        /**
         * Each row is a fixed d50 high; only the last one gets extra height.
         */
        private val blockHeight = RealSizes.d50
    }

    private var slName: StaticLayout? = null
    private var widthSlName = 0
    private val getterSlName = BitmapPaintGetter(this)

    /**
     * Set only in setData, so the row must receive data before its first draw.
     */
    private lateinit var slValue: StaticLayout
    private var widthSlValue = 0

    private var isLast = false

    init {
        click { }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val nameX = padHorizontal + RealSizes.d16
        // Starting the rect roundGridConst above the top hides its upper corners outside the view;
        // a row that is not last also pushes its lower corners below its bottom.
        Paints.RectF.set(padHorizontal.toFloat(), -AppConstKt.roundGridConst.toFloat(),
            (padHorizontal + (measuredWidth - padHorizontal - padHorizontal)).toFloat(), (blockHeight + if (isLast) 0 else AppConstKt.roundGridConst).toFloat())
        Paints.FillPaint.color = -460552
        canvas.drawRoundRect(Paints.RectF, AppConstKt.roundGridConstF, AppConstKt.roundGridConstF, Paints.FillPaint)
        AppConstKt.drawGridRound(canvas, Paints.RectF)

        var slName = slName
        if (slName == null) {
            val builder = CharsStyler.create(data.getString("", "rating_type", "name")).append("\n")
            val date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")
            // A missing date leaves an empty grey second line.
            builder.append(date?.let { DateFormats.getRelativeDate(it) } ?: "", 13, 0xff999999.toInt())
            // Name and date are cut to 2 lines within the width left after the padding, nameX and
            // d40 kept for the amount.
            slName = ImageDrawer2.trimChars(builder.get(), 2, Paints.GetPaint("OpenSans-Regular.ttf", 14, Color.BLACK), measuredWidth - rightPlace - nameX - RealSizes.d40)
            this.slName = slName
            widthSlName = slName!!.getMaxLineWidth().toInt()
            getterSlName.setStaticLayout(slName)
        }
        this.slName = slName
        getterSlName.bitmap?.let {
            // Dividing by lastSlscale turns the bitmap's pixel width back into layout size.
            val imageWidth = (it.width.toFloat() / getterSlName.lastSlscale).toInt()
            Paints.Rect.set(nameX, 0, nameX + imageWidth, blockHeight)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
        }

        // Right-aligns the amount, so its right edge always sits rightPlace from the view's edge,
        // whatever the amount's width.
        val valueX = measuredWidth - rightPlace - widthSlValue
        // Centers the amount vertically: for blockHeight 50 and a layout 20 high, it is drawn 15
        // down.
        val slHLeft = (blockHeight - slValue.height) / 2

        canvas.save()
        canvas.translate(valueX.toFloat(), slHLeft.toFloat())
        slValue.draw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored; the height comes only from blockHeight and isLast.
        super.onMeasure(widthMeasureSpec, (blockHeight + if (isLast) AppConst.GridPadding1 else 0).getMeasureSpec())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Without the "isLastItem" flag the row is treated as a middle row.
        isLast = data.bool("isLastItem") ?: false
        slName = null
        // A missing amount is shown as a formatted 0.0.
        slValue = Paints.GetSL(FormatHelper.getPrice(getData().getDouble(0.0, "amount")), "OpenSans-SemiBold.ttf", 14, Color.BLACK)!!
        widthSlValue = slValue.getMaxLineWidth().toInt()
        // The height depends on isLast, so the row asks to be measured again.
        requestLayout()
    }
}
