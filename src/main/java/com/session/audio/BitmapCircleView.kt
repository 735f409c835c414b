package com.session.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import kotlin.math.min

/**
 * Round button of the audio screen: a translucent white ring with one drawable resource drawn in
 * its centre. The circle takes the smaller side of the view, so a wide weighted slot still gives a
 * round button.
 */
open class BitmapCircleView(context: Context) : View(context) {
    private var bitmap: Bitmap? = null
    private val rectSrc = Rect()
    private val rectDst = Rect()

    private val paintFill = Paint().apply {
        isAntiAlias = true
        color = 0x22FFFFFF
    }
    private val paintStroke = Paint().apply {
        isAntiAlias = true
        color = 0x66FFFFFF
        style = Paint.Style.STROKE
        strokeWidth = RealSizes.f2
    }
    private val paintBitmap = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    init {
        isClickable = true
    }

    /**
     * The resource is decoded through ResourceBitmaps, so repeated buttons share one bitmap.
     */
    fun setData(resource: Int) {
        bitmap = ResourceBitmaps.get(resource)
        invalidate()
    }

    // Height follows the width, but never exceeds what the parent allows.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        var h = RealSizes.d60
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            h = min(h, MeasureSpec.getSize(heightMeasureSpec))
        setMeasuredDimension(w, min(w, h))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = min(measuredWidth, measuredHeight) / 2f
        val cx = measuredWidth / 2f
        val cy = measuredHeight / 2f
        // Pressed state darkens the fill, so a tap is seen.
        paintFill.color = if (isPressed) 0x55FFFFFF else 0x22FFFFFF
        canvas.drawCircle(cx, cy, r - paintStroke.strokeWidth, paintFill)
        canvas.drawCircle(cx, cy, r - paintStroke.strokeWidth, paintStroke)

        val b = bitmap ?: return
        // The image fills half the diameter, e.g. a 120 px circle gets a 60 px square.
        val half = (r / 2).toInt()
        rectSrc.set(0, 0, b.width, b.height)
        rectDst.set(cx.toInt() - half, cy.toInt() - half, cx.toInt() + half, cy.toInt() + half)
        canvas.drawBitmap(b, rectSrc, rectDst, paintBitmap)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }
}
