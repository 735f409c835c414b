/*
 * Draws a chat background by tiling a bitmap, scaled to the full width, down the bounds. Until
 * ResourceHelper has the bitmap, a solid color is drawn instead. The download callback calls
 * invalidateSelf when a non-null bitmap arrives, and that triggers the redraw that tiles it.
 */
package com.session.core.drawable

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.session.core.utils.ResourceHelper
import com.garraria.ImageDrawer2
import com.garraria.Paints

class DrawableChatBackground : Drawable() {
    override fun draw(canvas: Canvas) {
        val bitmap = ResourceHelper.getBitmapOrDownload("chatback_webp",1.0){
            if(it!=null){
                invalidateSelf()
            }
        }
        if (bitmap == null) {
            canvas.drawColor(0xfff5faff.toInt())
        } else {
            val w=bounds.width()
            // The tile height keeps the bitmap's aspect ratio: a 1080x1920 bitmap at width 540
            // gives tiles 960 high.
            val h=bitmap.height*w/bitmap.width
            var y=0
            // Tile the bitmap vertically; a zero tile height would never advance
            while (h>0 && y<bounds.height()) {
                val r=Paints.Rect
                // Tiles are placed from y=0 and x=0, not from bounds.top or bounds.left.
                r.set(0,y,w,y+h)
                ImageDrawer2.DrawImage(canvas, bitmap,r,true)
                y+=h
            }
        }
    }

    override fun setAlpha(i: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    @SuppressLint("WrongConstant")
    override fun getOpacity(): Int {
        return 3
    }
}
