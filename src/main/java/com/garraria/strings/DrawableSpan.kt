package com.garraria.strings

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.style.ReplacementSpan

/**
 * A span which draws a drawable scaled to the text size of the paint.
 */
class DrawableSpan(private val drawable: Drawable) : ReplacementSpan() {

    private var factor = 1f
    private var factor2 = 1f
    private var fontMetrics: Paint.FontMetricsInt? = null

    override fun getSize(
        paint: Paint, text: CharSequence,
        start: Int, end: Int, fm: Paint.FontMetricsInt?,
    ): Int {
        val drawableBounds = drawable.bounds
        val textPaint = paint as TextPaint

        // Bounds must be set. For example, 40px text over a 20px-tall drawable gives factor2 = 2.
        factor2 = textPaint.textSize / drawableBounds.bottom // scale to text size

        // Cached from the first paint seen, so later text size changes don't refresh it.
        if (fontMetrics == null) fontMetrics = textPaint.fontMetricsInt
        val bottom = fontMetrics!!.bottom
        // Shrinks by the share below the baseline: bottom 10 and drawableBounds.bottom 20 give (1 - 0.5) * 2 =
        // 1.
        factor = 1f - bottom.toFloat() / drawableBounds.bottom // leave room below the baseline
        factor *= factor2 // multiply factor size with total

        if (fm != null) {
            fm.top = fontMetrics!!.top
            fm.bottom = bottom
            fm.ascent = fontMetrics!!.ascent
            fm.descent = fontMetrics!!.descent
        }
        return (drawableBounds.right * factor).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence,
        start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        val rect = drawable.bounds
        canvas.save()

        val ys = 0f + (rect.bottom - rect.bottom * factor)
        val transY = y - rect.bottom + ys

        canvas.translate(x, transY)
        canvas.scale(factor, factor)
        drawable.draw(canvas)
        canvas.restore()
    }

}
