/*
 * Fills its bounds with a linear gradient between two AppConst colors, drawn as a rotated circle
 * that covers the whole rectangle at any angle. The paint, shader and radius are built on the
 * first draw from that draw's bounds and are never rebuilt, so later size changes keep the first
 * gradient.
 */
package com.session.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.session.core.AppConst
import kotlin.math.pow
import kotlin.math.sqrt

class DrawableBusinessGradient(full: Boolean=false,inset:Int=0) : Drawable() {
    internal var rect:Rect = Rect()
    internal lateinit var paint:Paint
    internal var radius = 0f
    internal var rotate: Float = 0f
    override fun draw(canvas: Canvas) {
        val width=bounds.width()
        val height=bounds.height()
        if(!this::paint.isInitialized) {
            rect.set(0,0,width, height)
            paint = Paint().also { it.isAntiAlias = true }
            paint.shader = LinearGradient(
                0f, 0f,
                rect.width().toFloat(),
                rect.height().toFloat(),
                AppConst.ColorBusinessGradient1,
                AppConst.ColorBusinessGradient2,
                Shader.TileMode.CLAMP
            )

            // Half the diagonal, so the circle covers the corners: 200x100 gives sqrt(100²+50²),
            // about 111.8; integer halving drops half a pixel on odd sizes.
            radius= sqrt((width/2).toDouble().pow(2.0)+(height/2).toDouble().pow(2.0)).toFloat()
        }
        canvas.save()
        // Rotation is about the center, so the covering circle hides the turn and only the
        // gradient direction changes.
        canvas.rotate(rotate,(width/2).toFloat(),(height/2).toFloat())
        canvas.drawCircle((width/2).toFloat(),(height/2).toFloat(),radius,paint)
        canvas.restore()
    }


    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    /**
     * Reports opaque, and setAlpha and setColorFilter are ignored.
     */
    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }
}
