/*
 * Draws a single-colour horizontal strip along the bottom or top edge of its bounds, inset by
 * padLeft and padRight, for use as a separator background.
 */
package com.session.core.drawable

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.garraria.Paints
import com.garraria.RealSizes

class DrawableLine @JvmOverloads constructor(private val padLeft: Int = 0, private val padRight: Int = 0, private val isBottom: Boolean = true, private val color: Int = 0xffefeff0.toInt()) : Drawable() {

    /**
     * Strip thickness in pixels; it is public and mutable, so a change takes effect on the next
     * draw.
     */
    var heightLine = RealSizes.d1

    override fun draw(canvas: Canvas) {

        if(isBottom)
            // The bottom strip runs from bounds.bottom minus heightLine to bounds.bottom; the left
            // edge is padLeft itself, not bounds.left plus padLeft.
            Paints.Rect.set(padLeft, bounds.bottom - heightLine, bounds.right - padRight, bounds.bottom)
        else
            Paints.Rect.set(padLeft, 0, bounds.right - padRight, heightLine)
        // Paints.Rect and Paints.FillPaint are shared objects, so both are overwritten on every
        // draw before use.
        Paints.FillPaint.color = color
        canvas.drawRect(Paints.Rect, Paints.FillPaint)
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(cf: ColorFilter?) {}

    @SuppressLint("WrongConstant")
    override fun getOpacity(): Int  = PixelFormat.UNKNOWN

}
