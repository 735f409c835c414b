/*
 * Draws a seek bar entirely by hand: a flat track, gray padding zones, a filled progress span,
 * white marker ticks at positions given through addLineTo, and a glowing round thumb. Init clears
 * the stock thumb and progress drawables, so onDraw's painting is what appears. Markers stay in
 * listLines and are redrawn on every pass until clearLines empties them.
 */
package com.session.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.widget.SeekBar
import com.garraria.AppInfo
import com.garraria.RealSizes

class MarkedSeekBar(context: Context) : SeekBar(context) {

    internal var paintGray = Paint()
    internal var paint = Paint()
    internal var paintBack = Paint()
    internal var paintBackRect = Paint()
    internal var paintCircle = Paint()
    val paintGradient = Paint()
    internal var rect = Rect()

    init {
        // On version 16 and above, null drops the thumb and track; older versions get a
        // transparent drawable instead, so the stock graphics are hidden either way.
        setThumb(if (AppInfo.getOsVersion() >= 16) null else ColorDrawable(Color.TRANSPARENT))
        setProgressDrawable(if (AppInfo.getOsVersion() < 16) ColorDrawable(Color.TRANSPARENT) else null)
        paintGray.color = 0xffaaaaaa.toInt()
        paint.color = 0xff4dd865.toInt()
        paintBack.color = 0xff7a22b2.toInt()
        paintBackRect.color = 0xff7a22b2.toInt()
        paintBackRect.strokeWidth = RealSizes.f1
        paintBackRect.style = Paint.Style.STROKE
        paintCircle.color = 0xffffffff.toInt()
        paintCircle.isAntiAlias = true
        paintGradient.isAntiAlias = true
        // The gradient is centred at the origin, so onDraw translates the canvas to the thumb
        // before using it; beyond radius f10 the clamp keeps the transparent end colour.
        paintGradient.shader = RadialGradient(0f, 0f, RealSizes.f10, 0xaaffffff.toInt(), 0x00ffffff, Shader.TileMode.CLAMP)
    }

    private val listLines = ArrayList<Int>()


    /**
     * Positions use the same units as progress and max and are neither clamped nor deduplicated.
     */
    fun addLineTo(pos: Int) {
        listLines.add(pos)
    }

    fun clearLines() {
        listLines.clear()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            // Integer math maps progress onto the span between the paddings, e.g. width 300,
            // paddings 10, progress 50, max 100 gives 10 + 280 * 50 / 100 = 150.
            val thumbPos = paddingLeft + (measuredWidth - paddingLeft - paddingRight) * progress / max
            val rectHeight = RealSizes.d7
            val rectTop = (measuredHeight - rectHeight) / 2
            val circleX = measuredHeight / 2
            rect.set(0, rectTop, measuredWidth, rectTop + rectHeight)
            canvas.drawRect(rect, paintBack)
            if (paddingLeft > 0) {
                rect.set(0, rectTop, paddingLeft, rectTop + rectHeight)
                canvas.drawRect(rect, paintGray)
            }
            if (paddingRight > 0) {
                rect.set(measuredWidth - paddingRight, rectTop, measuredWidth, rectTop + rectHeight)
                canvas.drawRect(rect, paintGray)
            }
            rect.set(paddingLeft, rectTop, thumbPos, rectTop + rectHeight)
            canvas.drawRect(rect, paint)
            // Marker lines at the added positions
            for (pos in listLines) {
                val linePos = paddingLeft + (measuredWidth - paddingLeft - paddingRight) * pos / max
                rect.set(linePos, rectTop, linePos + RealSizes.d2, rectTop + rectHeight)
                canvas.drawRect(rect, paintCircle)
            }
            // Save and restore keep the thumb translation from shifting anything drawn on this
            // canvas afterwards.
            canvas.save()
            canvas.translate(thumbPos.toFloat(), circleX.toFloat())
            canvas.drawCircle(0f, 0f, RealSizes.f12, paintGradient)
            canvas.drawCircle(0f, 0f, RealSizes.f6, paintCircle)
            canvas.restore()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
