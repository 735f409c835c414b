package com.garraria.blur

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Blurred copies of bitmaps. The source is first scaled down so that its longer side is at most
 * maxSize pixels, then blurred with a box blur of the given radius (three passes each way, which
 * comes close to a gaussian blur). The source bitmap is not changed.
 */
object BitmapBlur {

    @JvmStatic
    @JvmOverloads
    fun transformToMaxSize(bitmap: Bitmap, radius: Int = 10, maxSize: Int = 100): Bitmap? {
        if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return null
        val scale = maxSize.toFloat() / max(bitmap.width, bitmap.height)
        val small = if (scale < 1f)
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).roundToInt().coerceAtLeast(1),
                (bitmap.height * scale).roundToInt().coerceAtLeast(1),
                true
            )
        else bitmap
        val result = small.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        if (small !== bitmap) small.recycle()
        blur(result, radius)
        return result
    }

    private fun blur(bitmap: Bitmap, radius: Int) {
        if (radius < 1) return
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val buffer = IntArray(w * h)
        repeat(3) {
            boxBlur(pixels, buffer, w, h, radius, true)
            boxBlur(buffer, pixels, w, h, radius, false)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, from src to dst. Each channel of
     * a pixel becomes the mean of the 2 * radius + 1 pixels around it; the edge pixels repeat past
     * the border.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val step = if (horizontal) 1 else w
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            val start = if (horizontal) line * w else line
            var a = 0
            var r = 0
            var g = 0
            var b = 0
            for (i in -radius..radius) {
                val p = src[start + i.coerceIn(0, length - 1) * step]
                a += p ushr 24
                r += (p shr 16) and 0xff
                g += (p shr 8) and 0xff
                b += p and 0xff
            }
            for (i in 0 until length) {
                dst[start + i * step] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val out = src[start + (i - radius).coerceIn(0, length - 1) * step]
                val into = src[start + (i + radius + 1).coerceIn(0, length - 1) * step]
                a += (into ushr 24) - (out ushr 24)
                r += ((into shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((into shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (into and 0xff) - (out and 0xff)
            }
        }
    }
}
