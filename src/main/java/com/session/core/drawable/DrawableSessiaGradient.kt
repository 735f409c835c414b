/*
 * Fills its bounds with a left-to-right linear gradient between color1 and color2, then darkens it
 * with a translucent black overlay, optionally with rounded corners. The gradient paint is built
 * lazily on the first draw with a nonzero width. Changes to color1, color2 or the width after that
 * do not rebuild it.
 */
package com.session.core.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

import com.session.core.AppConst
import com.garraria.Paints

class DrawableSessiaGradient(private val round: Int = 0, private val alphaOverlay: Int = 50) : Drawable() {

    internal lateinit var paint: Paint
    @JvmField
    var color1 = AppConst.ColorNewGradient1;
    @JvmField
    var color2 = AppConst.ColorNewGradient2;

    /**
     * Black at alpha alphaOverlay; the default of 50 out of 255 darkens the gradient by about a
     * fifth.
     */
    private val colorOverlay = Color.argb(alphaOverlay, 0,  0, 0)
    @JvmField
    var inWindow = true

    override fun draw(canvas: Canvas) {


        val w = bounds.width();
        if(!::paint.isInitialized) {
            // With zero width the gradient would be degenerate, so drawing is skipped and paint
            // stays uninitialised until a later draw has width.
            if(w == 0)
                return

            paint = Paint()
            paint.isAntiAlias = true;
            // The gradient spans x from 0 to the width at first draw; CLAMP repeats the end
            // colours beyond that range.
            paint.setShader(
                LinearGradient(
                    0f, 0f, w.toFloat(), 0f,
                    color1, color2, Shader.TileMode.CLAMP
                )
            );
        }
        if(round > 0){
            Paints.RectF.set(bounds)
            // round is used as both the x and y corner radius, and the overlay uses the same
            // rounded shape so it doesn't spill past the corners.
            canvas.drawRoundRect(Paints.RectF, round.toFloat(), round.toFloat(), paint)
            Paints.FillPaint.color = colorOverlay
            canvas.drawRoundRect(Paints.RectF, round.toFloat(), round.toFloat(), Paints.FillPaint)

        }
        else {
            canvas.drawRect(bounds,paint);
            Paints.FillPaint.color = colorOverlay
            canvas.drawRect(bounds,Paints.FillPaint);
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(cf: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.OPAQUE

}
