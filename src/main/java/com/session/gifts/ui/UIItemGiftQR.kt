/*
 * Renders a gift's QR block: a caption across the top, then a square bitmap below it, framed by
 * four corner brackets. setData must run before measuring or drawing, because it builds the
 * lateinit caption layout that both read and gives the getter the text behind the bitmap. onDraw
 * draws the bitmap only when the getter has one, but always draws the brackets. The view's height
 * is the caption height plus two gaps plus the square size.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import com.session.core.AppConst
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIItemGiftQR(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val getter = BitmapPaintGetter(this)

    init {
        getter.setRemoveImageAfterChangeSrc(false)
    }

    /**
     * Assigned only in setData; if onMeasure or onDraw runs first, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var slInfo: StaticLayoutWrapper

    override fun onDraw(canvas: Canvas) {

        canvas.drawColor(-1)

        // The caption goes first, one gap below the top, and its height decides where the square
        // starts.
        slInfo.draw(canvas, measuredWidth / 2, paddingBetween)

        getter.bitmap?.let {

            val rect = Paints.Rect
            rect.setWH(
                (measuredWidth - sizeQr) / 2,
                slInfo.height + paddingBetween + paddingBetween,
                sizeQr,
                sizeQr
            )
            ImageDrawer2.DrawImage(canvas, it, rect, false)

        }

        // corner brackets around the QR code: left pair in the first gradient color, right pair in the second
        Paints.StrokePaint.apply {

            color = AppConst.ColorNewGradient1

            // Square caps extend each line by half the stroke width past its end, so the two arms
            // of a bracket meet in a filled corner.
            strokeCap = Paint.Cap.SQUARE

            strokeWidth = RealSizes.f5

            // Length of each bracket arm, measured from the corner point.
            val ll = RealSizes.f24

            val px0 = (measuredWidth - sizeQr) / 2f
            val py0 = (slInfo.height + paddingBetween + paddingBetween).toFloat()
            val px = px0 + sizeQr
            val py = py0 + sizeQr

            // Each corner gets two arms that run along the square's edges. The bottom arms use py
            // - ll so they point back up into the square.
            canvas.drawLine(px0, py0, px0 + ll, py0, this)
            canvas.drawLine(px0, py0, px0, py0 + ll, this)

            canvas.drawLine(px0, py, px0 + ll, py, this)
            canvas.drawLine(px0, py, px0, py - ll, this)

            // Only the color changes here; cap and width carry over to the right-hand corners.
            color = AppConst.ColorNewGradient2

            canvas.drawLine(px, py0, px - ll, py0, this)
            canvas.drawLine(px, py0, px, py0 + ll, this)

            canvas.drawLine(px, py, px - ll, py, this)
            canvas.drawLine(px, py, px, py - ll, this)

        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The requested height is ignored and replaced by caption + 2 gaps + square; for example,
        // a 40 caption, 10 gaps and a 200 square give 260.
        super.onMeasure(widthMeasureSpec, (
            slInfo.height + paddingBetween + paddingBetween + sizeQr
        ).getMeasureSpec())

    }

    override fun setData(
        data: DataResultDynamic.DataItemDynamic
    ) {
        // The caption wraps at sizeQr, the square's width, so it never runs wider than the code.
        slInfo = Paints.GetSL(
            "gift_page_qr_text".str, sizeQr, Layout.Alignment.ALIGN_CENTER,"OpenSans-SemiBold.ttf", 16, Color.BLACK).wrap()

        // Prefers sharing_link, then sharing_text, and falls back to an empty string when neither
        // is present.
        getter.setQr(data.string("gift", "sharing_link") ?: data.string("gift", "sharing_text") ?: "")
    }

    companion object {
        /**
         * Sizes are shared by every instance and used by layout, measuring and bracket drawing
         * alike.
         */
        private val sizeQr = RealSizes.d200
        private val paddingBetween = RealSizes.d10
    }

}
