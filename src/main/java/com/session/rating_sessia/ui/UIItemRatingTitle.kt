/*
 * Draws the title row at the top of a rounded white grid card. The rect starts marginVertical
 * below the top and runs roundGridConst past the bottom. As a result only the upper corners are
 * rounded, and the card continues into the next row. setData builds the title layout from the
 * "title" field. onMeasure uses that layout's height, so a title with more lines only makes the
 * row taller once setData has run.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout

import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

import com.session.core.extensions.setNum

import kotlin.math.max

class UIItemRatingTitle(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        private val marginVertical = AppConst.GridPadding1
        private val padVertical = RealSizes.d12
        private val blockHeight = RealSizes.d56
    }

    private var slName: StaticLayout? = null

    private val padHorizontal = marginVertical

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // The width comes from the screen rather than the view, because the layout is built before
        // measuring. It subtracts both side paddings and a d16 inset on each side.
        slName = Paints.GetSL(getData().getString("", "title"), ScreenUtils.getW().toInt() - padHorizontal * 2 - RealSizes.d16 * 2,
                "OpenSans-SemiBold.ttf", 16, Color.BLACK)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val rectF = Paints.RectF
        rectF.setNum(padHorizontal, marginVertical, measuredWidth - padHorizontal, measuredHeight + AppConstKt.roundGridConst)
        canvas.drawRoundRect(rectF,
                AppConstKt.roundGridConstF, AppConstKt.roundGridConstF, Paints.FillPaint.apply { color = Color.WHITE })

        AppConstKt.drawGridRound(canvas, rectF)

        slName?.drawCenterY(canvas, padHorizontal + RealSizes.d16, measuredHeight + marginVertical)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The row keeps blockHeight unless the title needs more room. For example, a title 40 high
        // with margin 10 and padding 12 needs 10+24+40 = 74, which is more than a blockHeight of
        // 56.
        super.onMeasure(widthMeasureSpec, (max(blockHeight, marginVertical + padVertical * 2 + (slName?.height?:0)).getMeasureSpec()))
    }

}
