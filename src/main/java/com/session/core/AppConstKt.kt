/*
 * Shared corner radii and drawing helpers for rounded grid cells, the rounded screen edge and the
 * header gradient. The radii come from the display width once, when the object is first
 * initialized. The draw helpers reuse the shared Rect, RectF and Paint objects from Paints and
 * overwrite their bounds, color and stroke on every call. Top-level functions at the end forward
 * to the object with the same defaults.
 */
package com.session.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.os.Build
import android.view.View
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.setWH
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils

object AppConstKt {
    const val recommendedBlurRadius = 3
    const val recommendedBlurWidth = 400

    /**
     * Four percent of the display width, truncated; for example, a 1080 px wide display gives 43.
     */
    val roundScreenConst: Int = (getDisplayWidth() * 0.04f).toInt()
    /**
     * Grid corners are smaller than the screen corner by AppConst.GridPadding1 and keep that
     * difference whatever the display size.
     */
    val roundGridConst = roundScreenConst - AppConst.GridPadding1
    val roundGridConstF = roundGridConst.toFloat()
    val RoundGridConstF @JvmName("RoundGridConstF") get() = roundGridConstF

    fun createGridRoundDrawable(backgroundColor: Int = Color.WHITE) = DrawableUtils.RoundStrokeAndFill(
        -1642753, RealSizes.d1, backgroundColor, roundGridConstF
    )

    fun drawGridRound(canvas: Canvas, rectf: RectF) {
        // Android strokes are centered on the path, so insetting by RealSizes.f05 keeps the stroke
        // inside the caller's bounds; the radii shrink by the same amount.
        rectf.inset(RealSizes.f05, RealSizes.f05)
        canvas.drawRoundRect(
                rectf,
                roundGridConstF - RealSizes.f05,
                roundGridConstF - RealSizes.f05, Paints.StrokePaint.apply {
            color = -1642753
            strokeWidth = RealSizes.f1
        })
        // The caller's RectF was changed in place, so the inset is undone before returning.
        rectf.inset(-RealSizes.f05, -RealSizes.f05)
    }

    inline fun drawGridRound(canvas: Canvas, view: View) =
        canvas.drawRoundRect(Paints.RectF.apply { setWH(0, 0, view.width, view.height) }, roundGridConstF, roundGridConstF, Paints.StrokePaint.apply { color = -1642753;strokeWidth = RealSizes.f2 })

    /**
     * Paints only the corner pieces of the top band, using the clip set below, so content under
     * the band appears rounded.
     */
    fun drawScreenRound(canvas: Canvas, radius: Int = roundScreenConst, top: Int = 0, color: Int = -10404866) {
        canvas.save()
        val displayWidth = getDisplayWidth()
        val rect = Paints.Rect
        rect.setWH(0, top, displayWidth, radius * 2)
        // The path covers twice the radius in height, so the band drawn below, which is one radius
        // high, keeps color only where it lies outside the curve.
        val roundPath = Paints.ClipRound(rect, radius)
        // clipOutPath exists from API 26; older versions get the same clip with
        // Region.Op.DIFFERENCE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            canvas.clipOutPath(roundPath)
        else
            canvas.clipPath(roundPath, Region.Op.DIFFERENCE)

        rect.setWH(0, top, displayWidth, radius)
        canvas.drawRect(rect, Paints.FillPaint.apply { this.color = color })

        // Dropping the clip here keeps it from affecting later drawing on the canvas.
        canvas.restore()
    }

    /** The round at the bottom edge of a header, where the content below it starts. */
    fun drawScreenRound(canvas: Canvas, bottom: Int) = drawScreenRound(canvas, top = bottom)

    /**
     * Step 1 lays down an opaque fill and step 2 blends over it, so they must run in this order;
     * they stay public so callers can run them separately.
     */
    fun drawShellGradient(canvas: Canvas, top: Int, height: Int) {
        drawShellGradientStep1(canvas, top, height)
        drawShellGradientStep2(canvas, top, height)
    }

    fun drawShellGradientStep1(canvas: Canvas, top: Int, height: Int) {
        Paints.Rect.set(0, top, ScreenUtils.getW().toInt(), top + height)
        canvas.drawRect(Paints.Rect, Paints.FillPaint.apply { color = AppConst.ColorButton })
    }

    fun drawShellGradientStep2(canvas: Canvas, top: Int, height: Int) {
        Paints.Rect.set(0, top, ScreenUtils.getW().toInt(), top + height)
        // shellGradient has alpha 175, so the fill from step 1 shows through it.
        canvas.drawRect(Paints.Rect, shellGradient)
        canvas.drawRect(Paints.Rect, Paints.FillPaint.apply { color = 0x70000000 })
    }

    /**
     * Built on first use with the screen width at that moment; MIRROR repeats the gradient in
     * reverse past that width.
     */
    val shellGradient by lazy {
        Paint().apply {
            isAntiAlias = true
            shader = LinearGradient(0f, 0f, ScreenUtils.getW(), 0f, AppConst.ColorNewGradient1, AppConst.ColorNewGradient2, Shader.TileMode.MIRROR)
            alpha = 175
        }
    }

    /**
     * Unlike shellGradient, each call returns a new opaque Paint; for example, offsetX 20 and
     * width 100 span x from 20 to 120.
     */
    fun createGradient(width: Number, offsetX: Number = 0) = Paint().apply {
        isAntiAlias = true
        shader = LinearGradient(offsetX.toFloat(), 0f, offsetX.toFloat() + width.toFloat(), 0f, AppConst.ColorNewGradient1, AppConst.ColorNewGradient2, Shader.TileMode.MIRROR)
        alpha = 255
    }
}

val roundScreenConst get() = AppConstKt.roundScreenConst

fun createGridRoundDrawable(backgroundColor: Int = Color.WHITE) = AppConstKt.createGridRoundDrawable(backgroundColor)

fun drawScreenRound(canvas: Canvas, radius: Int = AppConstKt.roundScreenConst, top: Int = 0, color: Int = -10404866) =
    AppConstKt.drawScreenRound(canvas, radius, top, color)
