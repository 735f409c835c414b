/*
 * Draws a StaticLayout at a point, shifted by the layout's alignment, centered vertically in a box
 * and optionally squeezed horizontally to a maximum width. width is the widest line's width,
 * computed once; widthSl is the layout's full width, which the alignment offsets use.
 */
package com.session.core.extensions

import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout

class StaticLayoutWrapper(val staticLayout: StaticLayout) {

    private var cachedWidth: Int? = null

    val lineCount: Int get() { return staticLayout.lineCount }
    val height: Int get() { return staticLayout.height }
    val widthSl: Int get() { return staticLayout.width }

    val width: Int get() {
        if (cachedWidth == null) {
            cachedWidth = staticLayout.maxLineWidth.toInt()
        }
        return cachedWidth!!
    }

    fun draw(canvas: Canvas, x: Number, y: Number, boxHeight: Int = height, maxWidth: Int? = null) {
        canvas.save()

        // This only shrinks: width 100 with maxWidth 80 gives scale 0.8, while a larger maxWidth
        // leaves the scale at 1.
        val scale = if (maxWidth != null && maxWidth < width) maxWidth / width.toFloat() else 1.0f

        val newX = when(staticLayout.alignment) {
            // The offsets use the scaled full width, so x marks the center or the right edge of
            // the drawn box.
            Layout.Alignment.ALIGN_CENTER -> x.toInt() - widthSl * scale / 2
            Layout.Alignment.ALIGN_OPPOSITE -> x.toInt() - widthSl * scale
            else -> x.toFloat()
        }

        // This centers vertically: boxHeight 40 and height 30 shift the layout down by 5.
        canvas.translate(newX, (y.toInt() + (boxHeight - height) / 2f))
        if (scale != 1.0f) {
            canvas.scale(scale, 1f)
        }
        draw(canvas)
        canvas.restore()
    }

    fun draw(canvas: Canvas) {
        staticLayout.draw(canvas)
    }

    fun drawCenterX(canvas: Canvas, x: Number, y: Number) {
        canvas.save()
        canvas.translate(x.toFloat() - widthSl / 2, y.toFloat())
        staticLayout.draw(canvas)
        canvas.restore()
    }

    fun drawRight(canvas: Canvas, x: Number, y: Number) {
        canvas.save()
        canvas.translate(x.toFloat() - widthSl, y.toFloat())
        staticLayout.draw(canvas)
        canvas.restore()
    }
}
