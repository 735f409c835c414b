/*
 * Draws a spinning arc that keeps growing and shrinking, for use as a view background. The
 * companion installs it on views with a given color and the shared default stroke width, or uses a
 * settable provider lambda in its place. Each draw works out the arc from the wall clock and then
 * asks for the next draw, so the animation runs for as long as the drawable is being drawn.
 */
package com.garraria.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import com.garraria.RealSizes

class SpinnerDrawable(color:Int?, strokeWidth:Int) : Drawable()
{
    companion object{
        /**
         * The shared default width comes from RealSizes.intSize5; the private setter means only
         * this class can change it.
         */
        var strokeWidth = RealSizes.intSize5
            private set
        @JvmStatic
        fun Set(v:View,color:Int?){
            v.setBackgroundDrawable(SpinnerDrawable(color, strokeWidth))
        }

        var drawableProvider:((Context)->Drawable)? = null
            private set
        fun setDrawableProvider(provider: ((Context)->Drawable)?){
            drawableProvider = provider
        }
        fun SetFromProvider(v:View){
            // The provider's drawable wins when one is set; otherwise an opaque white spinner with
            // the default stroke width is used.
            v.setBackgroundDrawable(drawableProvider?.invoke(v.context)?:SpinnerDrawable(0xffffffff.toInt(), strokeWidth))
        }

        @JvmStatic
        fun Set(v:View, color:Int?, strokeWidth: Int){
            v.setBackgroundDrawable(SpinnerDrawable(color, strokeWidth))
        }
    }
    private var rect:RectF?=null
    private var paint = Paint()
    private var progress = 0
    private var interpol: Interpolator = AccelerateDecelerateInterpolator()
    init {
        with(paint) {
            // color must not be null here, since a null passed through Set throws while the
            // drawable is being built.
            this.color = color!!
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth.toFloat()
            isAntiAlias = true

        }
    }

    /**
     * The drawable reports itself as transparent and ignores alpha and color filters, so only the
     * paint's own color shows.
     */
    override fun getOpacity() = PixelFormat.TRANSPARENT

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(filter: ColorFilter?) {}

    override fun draw(canvas: Canvas) {
        // The arc rectangle is worked out once, from the bounds at the first draw, and then reused
        // for every later draw.
        if(rect==null){
            rect = RectF(bounds).apply {
                // The inset keeps the stroke inside the bounds; for example, a stroke width of 5
                // gives 5 / 2 + 1 = 3.5, truncated to 3 px on each side.
                val inset = (paint.strokeWidth / 2 + 1).toInt()
                top+=inset
                bottom-=inset
                left+=inset
                right-=inset
            }
        }

        // one full cycle of 2520 ms mapped to a start angle of 0..359 degrees
        progress = ((System.currentTimeMillis()%2520)/7).toInt()
        if (progress>=360)progress=0
        val halfCycle = 180f
        // fraction climbs from 0 to 1 over the first half-turn and falls back afterwards; for
        // example, progress 90 and progress 270 both give 0.5.
        val fraction = when{
            progress<=180f->progress/halfCycle
            else->(360-progress)/halfCycle
        }
        // sweep is 0 at progress 0, reaches the full 360 at progress 180, and eases in between; a
        // zero sweep skips drawing altogether.
        val sweep  = (interpol.getInterpolation(fraction)*360f).toInt()
        if(sweep>0)canvas.drawArc(rect!!,progress.toFloat(),sweep.toFloat(),false,paint)
        // Asking for a redraw at the end of every draw is what keeps the spinner moving.
        invalidateSelf()
    }
}
