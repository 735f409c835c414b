/*
 * Draws a logo with a translucent white 45° wedge sweeping over it once every 1332 ms.
 * onBoundsChange prepares the geometry through initStuff, draw does nothing until then, and each
 * drawn frame invalidates itself to request the next.
 */
package com.session.sessia_progress

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.garraria.RealSizes
import kotlin.math.min
import kotlin.math.sqrt

class LogoProgressDrawable : Drawable() {
    companion object {

    }

    private val maxAngleRad = 2f * Math.PI.toFloat()

    /**
     * Uses raw wall-clock time, so every instance shares the same phase; 666 ms into a cycle gives
     * π.
     */
    private fun calculateAngle(): Float {
        val time = System.currentTimeMillis()
        return maxAngleRad * (time % 1332) / 1332f
    }

    private var logoOffset = 0f
    private var size: Float? = null
    private val lightRect = RectF()
    private val lightPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = Color.WHITE
        it.alpha = 200
    }

    private var logo = SessiaProgressHelper.createLogo()

    private fun initStuff(f: Float) {
        if (size != f) {
            size = f
            // f minus f/√2 is the margin left when a square fits inside a circle of diameter f;
            // for f = 200 that is about 58.6. Half of it, plus RealSizes.floatSize2, becomes the
            // logo inset on each side.
            logoOffset = f - 1f * (f / sqrt(2f))
            logoOffset = logoOffset / 2f + RealSizes.floatSize2
            lightRect.set(0f, 0f, f, f)
            logo.initialize(f - 2 * logoOffset)
        }
    }

    override fun draw(canvas: Canvas) {
        if (size != null) {
            val angle = calculateAngle()

            canvas.save()
            canvas.translate(logoOffset, logoOffset)
            canvas.drawPath(logo.path, logo.paint)
            canvas.restore()

            // The -90° offset starts the wedge at the top, and useCenter = true fills it as a pie
            // slice.
            canvas.drawArc(
                lightRect,
                (angle * 180.0 / Math.PI).toFloat() - 90f,
                45f,
                true,
                lightPaint
            )

            invalidateSelf()
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        if (bounds != null) {
            if (bounds.width() != 0 && bounds.height() != 0) {
                initStuff(min(bounds.width(), bounds.height()).toFloat())
            }
        }
    }

    override fun setAlpha(alpha: Int) {
        lightPaint.alpha = alpha
        logo.paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        lightPaint.colorFilter = colorFilter
        logo.paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT


}
