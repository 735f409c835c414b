package com.garraria

import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.widget.TextView
import kotlin.math.ceil

/**
 * Shared drawing objects and text paints. Rect, RectF, FillPaint, StrokePaint and Path are scratch
 * objects for drawing on the main thread: whoever uses one sets what it needs first. Sizes are in
 * the units of ScreenUtils.getRealSize, colors are ARGB.
 */
object Paints {
    @JvmField
    val Rect = android.graphics.Rect()

    @JvmField
    val RectF = android.graphics.RectF()

    @JvmField
    val Path = android.graphics.Path()

    @JvmField
    val FillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    @JvmField
    val StrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** The path that ClipCircle and ClipRound fill and return; valid until their next call. */
    private val clipPath = android.graphics.Path()

    /** One shared paint per font, size and color; see GetPaint. */
    private val cache = HashMap<String, TextPaint>()

    /**
     * A new paint with the font, the scaled size and the color.
     */
    @JvmStatic
    fun CreatePaint(font: String, size: Int, color: Int): TextPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = FontCache.Get(font)
            textSize = ScreenUtils.getRealSize(size)
            this.color = color
        }

    /**
     * The shared paint for the font, size and color, made on first use. It is shared by every
     * caller, so it must not be changed; CreatePaint gives one that may be.
     */
    @JvmStatic
    fun GetPaint(font: String, size: Int, color: Int): TextPaint = synchronized(cache) {
        cache.getOrPut("$font $size $color") { CreatePaint(font, size, color) }
    }

    /** True when the paint is one of the shared paints of GetPaint. */
    @JvmStatic
    fun hasInCache(paint: TextPaint): Boolean = synchronized(cache) { cache.containsValue(paint) }

    /**
     * A layout of the text in the shared paint. With no width the layout is as wide as the text's
     * longest line; a negative width counts as 0.
     */
    @JvmStatic
    fun GetSL(text: CharSequence, width: Int, alignment: Layout.Alignment, font: String, size: Int, color: Int): StaticLayout =
        StaticLayout(text, GetPaint(font, size, color), width.coerceAtLeast(0), alignment, 1f, 0f, false)

    @JvmStatic
    fun GetSL(text: CharSequence, width: Int, font: String, size: Int, color: Int): StaticLayout =
        GetSL(text, width, Layout.Alignment.ALIGN_NORMAL, font, size, color)

    @JvmStatic
    fun GetSL(text: CharSequence, alignment: Layout.Alignment, font: String, size: Int, color: Int): StaticLayout =
        GetSL(text, ceil(Layout.getDesiredWidth(text, GetPaint(font, size, color))).toInt(), alignment, font, size, color)

    @JvmStatic
    fun GetSL(text: CharSequence, font: String, size: Int, color: Int): StaticLayout =
        GetSL(text, Layout.Alignment.ALIGN_NORMAL, font, size, color)

    /**
     * Sets the view's font, scaled size and, when given, color.
     */
    @JvmStatic
    fun SetText(view: TextView, font: String, size: Int, color: Int?) {
        view.typeface = FontCache.Get(font)
        SetText(view, size, color)
    }

    /** Sets the view's scaled size and, when given, color; the font stays. */
    @JvmStatic
    fun SetText(view: TextView, size: Int, color: Int?) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealSize(size))
        if (color != null) view.setTextColor(color)
    }

    /** The circle inscribed in the rect (the smaller side is its diameter), as a clip path. */
    @JvmStatic
    fun ClipCircle(rect: Rect): Path = clipPath.apply {
        reset()
        addCircle(rect.exactCenterX(), rect.exactCenterY(), minOf(rect.width(), rect.height()) / 2f, android.graphics.Path.Direction.CW)
    }

    /** The rect with all corners rounded by radius, as a clip path. */
    @JvmStatic
    fun ClipRound(rect: RectF, radius: Float): Path = clipPath.apply {
        reset()
        addRoundRect(rect, radius, radius, android.graphics.Path.Direction.CW)
    }

    @JvmStatic
    fun ClipRound(rect: Rect, radius: Int): Path = ClipRound(rect, radius, radius, radius, radius)

    /** The rect with each corner rounded by its own radius, clockwise from the top left. */
    @JvmStatic
    fun ClipRound(rect: Rect, topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int): Path = clipPath.apply {
        reset()
        val radii = floatArrayOf(
            topLeft.toFloat(), topLeft.toFloat(), topRight.toFloat(), topRight.toFloat(),
            bottomRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat(), bottomLeft.toFloat()
        )
        addRoundRect(android.graphics.RectF(rect), radii, android.graphics.Path.Direction.CW)
    }
}
