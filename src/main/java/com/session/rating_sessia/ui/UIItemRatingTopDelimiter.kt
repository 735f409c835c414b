/*
 * Draws a fixed-height separator row made of two one-unit gradient lines, one along the top edge
 * and one along the bottom, both painted with a single shared paint. The item carries no data, so
 * setData does nothing.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import com.session.core.AppConst
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem

class UIItemRatingTopDelimiter(ctx: Context) : BaseSimpleViewItem<DataItemRatingTopDelimiter>(ctx) {

    companion object {
        private var paintGradient: Paint? = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The paint is created on the first draw and stored in the companion. Every delimiter
        // instance then reuses a gradient that spans the width measured at that first draw.
        val paint = paintGradient ?: Paint().apply {
            this.isAntiAlias = true
            this.shader = LinearGradient(0f, 0f, measuredWidth.toFloat(), 0f, AppConst.ColorNewGradient1, AppConst.ColorNewGradient2, Shader.TileMode.CLAMP)
        }.also {
            paintGradient = it
        }

        Paints.Rect.set(0, 0, measuredWidth, RealSizes.d1)
        canvas.drawRect(Paints.Rect, paint)

        Paints.Rect.setWH(0, measuredHeight - RealSizes.d1, measuredWidth, RealSizes.d1)
        canvas.drawRect(Paints.Rect, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always d7, whatever the parent asks for, while the width follows the given
        // spec.
        super.onMeasure(widthMeasureSpec, RealSizes.d7.getMeasureSpec())
    }

    override fun setData(data: DataItemRatingTopDelimiter) {
    }
}
