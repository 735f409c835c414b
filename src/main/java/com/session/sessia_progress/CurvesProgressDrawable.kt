/*
 * Draws an animated spinner: a logo path centered inside three concentric arcs that rotate and
 * grow with the clock. onBoundsChange sizes everything through initStuff, and draw does nothing
 * while size is still null. Once sized, each draw call requests the next frame through
 * invalidateSelf, so the animation runs for as long as the drawable keeps being drawn.
 */
package com.session.sessia_progress

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import com.session.core.AppConst
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin

class CurvesProgressDrawable(private val accentColor: Int?) : android.graphics.drawable.Drawable() {
    companion object {

    }

    /**
     * Starting the clock one second back means the first frame already sees 1000 ms elapsed,
     * giving an angle of 2π and a sweep of about 294°, not zero.
     */
    private val timeOffset = System.currentTimeMillis() - 1000
    private val maxAngleRad = 6f * Math.PI.toFloat()

    /**
     * Maps time onto 0..6π over a 3000 ms cycle; at 1500 ms the angle is 3π. Because draw uses
     * sin(angle / 6), the sweep grows from 0 to 340° and shrinks back once per cycle.
     */
    private fun calculateAngle(): Float {
        val time = System.currentTimeMillis() - timeOffset
        return maxAngleRad * (time % 3000) / 3000f
    }

    private var logoOffset = 0f
    private var size: Float? = null
    private val curvePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var arrayCurveRectFs: Array<RectF>? = null
    private var logo = SessiaProgressHelper.createLogo()

    /**
     * Rebuilds the geometry only when the side length changes. With f = 370 the stroke is 10 and
     * the rings are inset by 10, 30 and 50, so the strokes leave 10-pixel gaps between them.
     */
    private fun initStuff(f: Float) {
        if (size != f) {
            size = f
            val widthCurve = f / 37
            arrayCurveRectFs = Array(3) {
                val offset = widthCurve * (it * 2 + 1)
                RectF(offset, offset, f - offset, f - offset)
            }
            curvePaint.style = Paint.Style.STROKE
            curvePaint.strokeWidth = widthCurve
            curvePaint.isDither = true
            val gradientInset = f / 4
            if (accentColor != null) {
                curvePaint.color = accentColor
            } else {
                curvePaint.shader = LinearGradient(
                    gradientInset, 0f, f - gradientInset, f,
                    AppConst.ColorBusinessGradient1,
                    AppConst.ColorBusinessGradient2,
                    Shader.TileMode.MIRROR
                )
            }

            // With f = 370 this gives (1.7 + 3) * 10 * 2 + 10 = 104, so the logo gets a 162-pixel
            // square that sits inside the innermost ring.
            logoOffset = (1.7f + arrayCurveRectFs!!.size) * widthCurve * 2f + widthCurve
            logo.initialize(f - 2f * logoOffset, accentColor)
        }
    }

    override fun draw(canvas: Canvas) {
        if (size != null) {
            val angle = calculateAngle()
            canvas.save()
            canvas.translate(logoOffset, logoOffset)
            canvas.drawPath(logo.path, logo.paint)
            canvas.restore()
            val startDegrees = (angle * 180.0 / Math.PI).toFloat()
            // All three rings share the same sweep but start 120° apart.
            arrayCurveRectFs?.forEachIndexed { index, rectf ->
                canvas.drawArc(
                    rectf,
                    startDegrees + (120f) * index,
                    abs(sin((angle / (6)).toDouble()).toFloat()) * 340f,
                    false,
                    curvePaint
                )
            }


            invalidateSelf()
        }
    }

    /**
     * Uses the shorter side so the square layout fits the bounds; zero-sized bounds leave the
     * drawable unsized and undrawn.
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        if (bounds != null) {
            if (bounds.width() != 0 && bounds.height() != 0) {
                initStuff(min(bounds.width(), bounds.height()).toFloat())
            }
        }
    }

    override fun setAlpha(alpha: Int) {
        curvePaint.alpha = alpha
        logo.paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        curvePaint.colorFilter = colorFilter
        logo.paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT


}
