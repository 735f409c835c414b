/*
 * Paints a rounded seek bar with no padding handling: a translucent white track across the full
 * width and an opaque white fill up to the current progress, with the stock thumb and track hidden
 * in init.
 */
package com.session.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.widget.SeekBar
import com.garraria.AppInfo
import com.garraria.RealSizes

class RoundedSeekBar constructor(context: Context) : SeekBar(context) {

    internal var paint = Paint()
    internal var paintBack = Paint()
    internal var rect = RectF()

    init {
        setThumb(if (AppInfo.getOsVersion() >= 16) null else ColorDrawable(Color.TRANSPARENT))
        setProgressDrawable(if (AppInfo.getOsVersion() < 16) ColorDrawable(Color.TRANSPARENT) else null)
        paint.color = 0xffffffff.toInt()
        paint.isAntiAlias = true
        paintBack.color = 0x33ffffff
        paintBack.isAntiAlias = true
    }


    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            // Padding is ignored, so width 200, progress 25, max 100 ends the fill at 200 * 25 /
            // 100 = 50; a max of 0 throws and the catch skips the frame.
            val thumbPos = measuredWidth * progress / max
            val rectHeight = RealSizes.d5
            val rectTop = (measuredHeight - rectHeight) / 2
            rect.set(0f, rectTop.toFloat(), measuredWidth.toFloat(), (rectTop + rectHeight).toFloat())
            canvas.drawRoundRect(rect, RealSizes.d3.toFloat(), RealSizes.d3.toFloat(), paintBack)
            rect.set(0f, rectTop.toFloat(), thumbPos.toFloat(), (rectTop + rectHeight).toFloat())
            canvas.drawRoundRect(rect, RealSizes.d3.toFloat(), RealSizes.d3.toFloat(), paint)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
