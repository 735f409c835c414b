/*
 * Draws a background bitmap loaded by name through a BitmapPaintGetter tied to the parent view,
 * drawn into the bounds. A solid color shows until the bitmap is available. setRoundedTop can clip
 * the drawing to a rectangle whose top two corners are rounded.
 */
package com.session.core.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import com.garraria.ImageDrawer2
import com.garraria.Paints

class DrawableCityBackground(parent: View) : Drawable() {
    private var radii: FloatArray?=null
    private var getterBg = BitmapPaintGetter(parent).setResource("city_bg_webp")
    override fun draw(canvas: Canvas) {
        val saveCount = canvas.save()
        radii?.let {
            val path=Paints.Path
            path.reset()
            val c=Paints.RectF
            c.set(0f,0f,bounds.width().toFloat(),bounds.height().toFloat())
            // The eight radii are x/y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the top corners are rounded; the path starts at 0,0
            // rather than at bounds.left and bounds.top.
            path.addRoundRect(c,it,Path.Direction.CW)
            canvas.clipPath(path)
        }


        val bd = getterBg.bitmap
        if (bd == null) {
            canvas.drawColor(0xfff2f2fa.toInt())
        } else {
            ImageDrawer2.DrawImage(canvas,bd, bounds, true)
        }
        // Restoring to the saved count also removes the clip, so it does not affect later drawing
        // on the canvas.
        canvas.restoreToCount(saveCount)
    }

    fun setRoundedTop(f: Float) {
        // A radius of zero or less removes the clipping.
        radii=if(f>0){
            floatArrayOf(f,f,f,f,0f,0f,0f,0f)
        }else null
        invalidateSelf()
    }
    override fun setAlpha(i: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }
}
