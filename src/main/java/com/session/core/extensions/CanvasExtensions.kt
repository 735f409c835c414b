/*
 * Extension helpers for filling rectangles from any Number, drawing StaticLayouts at an offset,
 * blending two ARGB colors and applying a shadow layer. Every drawing helper brackets its work in
 * save, translate, an optional scale, draw and restore, so the caller's canvas transform is the
 * same afterwards. The centering helpers place the layout at top + (y - height) / 2, where y is
 * the height of the box the text is centered in.
 */
package com.session.core.extensions

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.garraria.Paints

/**
 * Each edge is truncated toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
 */
fun Rect.set(rectF: RectF) {
    set(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt())
}

/**
 * Each side moves outward, value horizontally and valueV vertically, and negative values shrink
 * the rect; for example, (10,10,20,20).expand(2) gives (8,8,22,22).
 */
fun Rect.expand(value: Number, valueV: Number = value) {
    set(left - value.toInt(), top - valueV.toInt(), right + value.toInt(), bottom + valueV.toInt())
}

fun RectF.setNum(left: Number, top: Number, right: Number, bottom: Number) {
    set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
}

fun Rect.setNum(left: Number, top: Number, right: Number, bottom: Number) {
    set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
}

/**
 * Right and bottom are the truncated left and top plus the truncated width and height, so (1.5, 0,
 * 2.7, 3) gives (1, 0, 3, 3).
 */
fun Rect.setWH(left: Number, top: Number, width: Number, height: Number) {
    set(left.toInt(), top.toInt(), left.toInt() + width.toInt(), top.toInt() + height.toInt())
}

fun RectF.setWH(left: Number, top: Number, width: Number, height: Number) {
    set(left.toFloat(), top.toFloat(), left.toFloat() + width.toFloat(), top.toFloat() + height.toFloat())
}

/**
 * Restore undoes the translate, so later drawing is not shifted by x and y.
 */
fun StaticLayout.draw(canvas: Canvas, x: Int, y: Int) {
    canvas.save()
    canvas.translate(x.toFloat(), y.toFloat())
    draw(canvas)
    canvas.restore()
}

fun StaticLayout.wrap(): StaticLayoutWrapper {
    return StaticLayoutWrapper(this)
}

/**
 * When y is left out it equals the layout height, so the offset is just top; with y=100, height 40
 * and top 10, the layout is drawn at 10 + 30 = 40.
 */
fun StaticLayoutWrapper.drawCenterY(
    canvas: Canvas,
    x: Int,
    y: Int = this.height,
    top: Int = 0,
    scaleWidth: Int? = null
) {
    canvas.save()
    canvas.translate(
        x.toFloat(),
        top + ((y - this.height) / 2f),
    )
    // Squeeze horizontally when the text is wider than the allowed width
    if (scaleWidth != null && scaleWidth < width) canvas.scale(scaleWidth.toFloat() / width, 1f)
    draw(canvas)
    canvas.restore()
}

fun StaticLayoutWrapper.drawCenterXY(
    canvas: Canvas,
    x: Int,
    y: Int,
    top: Int = 0,
    scaleWidth: Int? = null
) {
    canvas.save()
    canvas.translate(
        if (scaleWidth != null && scaleWidth < width) {
            // When the text is squeezed, x is the center of the scaled width: x=200, width=300 and
            // scaleWidth=150 give a left edge of 125 and a scale of 0.5. Center-aligned layouts
            // also subtract half of widthSl minus width, scaled by the same factor.
            x - scaleWidth / 2f - if (staticLayout.alignment == Layout.Alignment.ALIGN_CENTER) {
                scaleWidth.toFloat() / width * (widthSl - width) / 2
            } else {
                0f
            }
        } else {
            x - width / 2f - if (staticLayout.alignment == Layout.Alignment.ALIGN_CENTER) {
                (widthSl - width) / 2
            } else {
                0
            }
        },
        top + ((y - this.height) / 2f),
    )
    // Scaling after the translate anchors the squeeze at the computed left edge instead of at the
    // canvas origin.
    if (scaleWidth != null && scaleWidth < width) canvas.scale(scaleWidth.toFloat() / width, 1f)
    draw(canvas)
    canvas.restore()
}

fun StaticLayout.drawCenterY(
    canvas: Canvas,
    x: Int,
    y: Int,
    top: Int = 0
) {
    canvas.save()
    canvas.translate(
        x.toFloat(),
        top + ((y - this.height) / 2f),
    )
    draw(canvas)
    canvas.restore()
}

/**
 * Each channel, alpha included, moves linearly from color1 to color2 and is truncated; halfway
 * from red 0 to 255 gives 127. Fractions of exactly 0 or 1 return the input unchanged, and any
 * other value is clamped into 0..1.
 */
fun mixColors(color1: Int, color2: Int, fraction: Float): Int {
    if (fraction == 0f) return color1
    if (fraction == 1f)
        return color2

    val coercedFraction = fraction.coerceIn(0f, 1f)
    val startRed: Int = Color.red(color1)
    val startGreen: Int = Color.green(color1)
    val startBlue: Int = Color.blue(color1)
    val endRed: Int = Color.red(color2)
    val endGreen: Int = Color.green(color2)
    val endBlue: Int = Color.blue(color2)
    val startAlpha: Int = Color.alpha(color1)
    val endAlpha: Int = Color.alpha(color2)

    val red: Int = (startRed + ((endRed - startRed) * coercedFraction)).toInt()
    val green: Int = (startGreen + ((endGreen - startGreen) * coercedFraction)).toInt()
    val blue: Int = (startBlue + ((endBlue - startBlue) * coercedFraction)).toInt()
    val alpha: Int = (startAlpha + ((endAlpha - startAlpha) * coercedFraction)).toInt()
    return Color.argb(alpha, red, green, blue)
}

// Returns false without touching the paint on API 27
fun Paint.setShadowLayerSafe(radius: Float, dx: Float, dy: Float, color: Int): Boolean {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) return false
    // A TextPaint that Paints.hasInCache reports is left untouched, but the function still returns
    // true.
    if (this is TextPaint && Paints.hasInCache(this)) return true
    setShadowLayer(radius, dx, dy, color)
    return true
}

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("wrapOf") fun wrap(layout: StaticLayout) = layout.wrap()
@JvmName("setWHOf") fun setWH(rect: Rect, left: Number, top: Number, width: Number, height: Number) = rect.setWH(left, top, width, height)
@JvmName("setShadowLayerSafeOf") fun setShadowLayerSafe(paint: Paint, radius: Float, dx: Float, dy: Float, color: Int) = paint.setShadowLayerSafe(radius, dx, dy, color)
@JvmName("drawCenterXYOf") fun drawCenterXY(sl: StaticLayoutWrapper, canvas: Canvas, x: Int, y: Int, top: Int = 0, scaleWidth: Int? = null) = sl.drawCenterXY(canvas, x, y, top, scaleWidth)
