/*
 * Shows one item from a DataItemStaticLayout. onDraw calls data.sl.draw shifted by sideH and
 * sideV, and every item except the last gets a d1-high gradient divider along its bottom edge. The
 * height comes from data.calcHeight in onMeasure, so data must be available before measurement.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.session.core.extensions.getMeasureSpec
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem

class UIItemStaticLayout(context: Context) : BaseSimpleViewItem<DataItemStaticLayout>(context) {

    private var paintGradient: Paint? = null

    init {
        setPressScaling()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(data.sideH.toFloat(), data.sideV.toFloat())
        data.sl.draw(canvas)
        canvas.restore()

        if (!data.isLast) {
            var paintGradient = paintGradient
            if (paintGradient == null) {
                paintGradient = Paint()
                this.paintGradient = paintGradient
                paintGradient.isAntiAlias = true
                // The alpha runs from 0 at both edges to 0x44 at the center, so the divider fades
                // out toward the sides. The shader is built once, using the width measured at the
                // first draw.
                paintGradient.shader = LinearGradient(
                    0f, 0f, measuredWidth.toFloat(), 0f,
                    intArrayOf(0x4F47D7, 0x444F47D7, 0x4F47D7),
                    floatArrayOf(0f, 0.5f, 1f),
                    Shader.TileMode.CLAMP
                )
            }

            Paints.Rect.set(
                0, measuredHeight - RealSizes.d1,
                measuredWidth, measuredHeight
            )
            canvas.drawRect(Paints.Rect, paintGradient)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width follows the parent's spec, while the parent's height spec is discarded in
        // favor of calcHeight.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(data.calcHeight()))
    }

    override fun setData(data: DataItemStaticLayout) {

    }
}
