/*
 * Draws a section title row: a white background with the title text vertically centred and inset
 * from the left by padHorizontal plus d16. setData builds the layout from the "title" field,
 * wrapped to the screen width minus that inset, and onMeasure uses that layout's height. The row
 * keeps blockHeight unless the text plus vertical padding is taller.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout

import com.session.core.AppConst
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import kotlin.math.max

class UIItemRatingTopTitle(ctx: Context) : BaseSimpleViewItem<DataItemDynamic>(ctx) {

    companion object {
        private val padVertical = RealSizes.d12
        private val blockHeight = RealSizes.d56
        private val padHorizontal = AppConst.GridPadding1
    }

    private var slName: StaticLayout? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawColor(Color.WHITE)

        slName?.let {
            it.drawCenterY(canvas, padHorizontal + RealSizes.d16, measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is at least blockHeight. A wrapped title taller than blockHeight minus both
        // paddings makes the row grow to fit it.
        val height = max(blockHeight, padVertical + padVertical + (slName?.height ?: 0))
        super.onMeasure(widthMeasureSpec, height.getMeasureSpec())
    }

    override fun setData(data: DataItemDynamic) {
        val screenWidthInt = ScreenUtils.getW().toInt()

        // The wrap width subtracts only the left inset used by onDraw; no right inset is taken
        // off.
        slName = Paints.GetSL(getData().getString("", "title"), screenWidthInt - padHorizontal - RealSizes.d16, "OpenSans-SemiBold.ttf", 16, Color.BLACK)
    }
}
