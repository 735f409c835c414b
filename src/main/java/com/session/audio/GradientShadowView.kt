package com.session.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View

/**
 * A thin horizontal glow: white in the middle, fading to transparent at both ends. The audio
 * screen lays it along the bottom edge of its play row.
 */
class GradientShadowView(context: Context) : View(context) {
    private val paint = Paint().apply { isAntiAlias = true }
    private var shaderWidth = -1

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = measuredWidth
        // The shader spans the width, so it is rebuilt only when the width changes.
        if (w != shaderWidth) {
            shaderWidth = w
            paint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f,
                intArrayOf(0x00FFFFFF, 0x88FFFFFF.toInt(), 0x00FFFFFF), null, Shader.TileMode.CLAMP)
        }
        canvas.drawRect(0f, 0f, w.toFloat(), measuredHeight.toFloat(), paint)
    }
}
