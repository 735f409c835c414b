/*
 * Measures a status label once at construction and draws it on a rounded, filled rectangle padded
 * around the text.
 */
package com.session.posts.ui

import android.graphics.Canvas
import android.graphics.Color
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.Paints
import com.garraria.RealSizes

class StatusBadgeDrawer(
        name: String
) {
    private val padLR = RealSizes.intSize6
    private val padTB = RealSizes.intSize3
    private val round = RealSizes.floatSize5

    private val slStatus = Paints.GetSL(name, "OpenSans-SemiBold.ttf", 10, Color.BLACK).wrap()

    /**
     * Width and height include padding on both sides, so callers can reserve space before drawing.
     */
    val width = slStatus.width + padLR + padLR
    val height = slStatus.height + padTB + padTB

    fun draw(canvas: Canvas, x: Int, y: Int) {
        val rect = Paints.RectF
        rect.setWH(x, y, width, height)
        val round = round
        // The color of the shared fill paint is set on every draw.
        canvas.drawRoundRect(rect, round, round, Paints.FillPaint.apply { color = 0xFFEACB59.toInt() })
        slStatus.draw(canvas, x + padLR, y + padTB)
    }
}
