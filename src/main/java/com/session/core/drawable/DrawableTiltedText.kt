/*
 * Covers its area with a faint, repeating watermark of the given text, tilted by 30 degrees. The
 * constructor renders the text once into a small bitmap and wraps it in a repeating BitmapShader.
 * draw fills a rectangle with that shader. setAlpha and setColorFilter act on the same paint.
 */
package com.session.core.drawable

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

import com.garraria.Paints
import com.garraria.RealSizes

class DrawableTiltedText(val text: String) : Drawable() {

    val paint: Paint

    init {
        val p = Paint()
        p.isAntiAlias = true
        p.setShader(createShader())
        paint = p
    }

    private fun createShader(): Shader {

        val paint  = Paints.CreatePaint("OpenSans-SemiBold.ttf", 14, 0xff9266e4.toInt())
        // An alpha of 30 out of 255 keeps the text at roughly 12% opacity.
        paint.alpha = 30
        // This bitmap is one tile of the pattern; text drawn past its edges is clipped, so long
        // text is cut off within each tile.
        val bitmap = Bitmap.createBitmap(RealSizes.d70, RealSizes.d50, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        c.drawText(text, 0f, RealSizes.f30, paint)


        val shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        val matrix = Matrix();
        // Rotating the shader's local matrix tilts the whole tiled pattern, not each glyph
        // separately.
        matrix.postRotate(-30f);

        shader.setLocalMatrix(matrix);
        return shader
    }


    override fun draw(canvas: Canvas) {
        val h = bounds.height()
        val w = bounds.width()
        // The rectangle starts at the canvas origin rather than bounds.left and bounds.top.
        canvas.drawRect(RectF(0f,0f, w.toFloat(), h.toFloat()), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha;
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

}
