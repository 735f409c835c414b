package com.session.counters

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.view.View
import com.session.core.interfaces.BaseDrawableCounter
import com.garraria.RealSizes

/**
 * Marks one item of a counter (setData(key, id)) while it is new: a dot (New, Point), a tinted
 * background (Background) or nothing (None). drawAndRead and tryRead read the item; the mark stays
 * on this drawable until it is given another item.
 */
internal class DrawableCounterItem(
    private val view: View,
    private val style: Style,
    private val whiteStroke: Boolean,
    private val isRounded: Boolean,
    private val size: Int
) : BaseDrawableCounter() {

    enum class Style { New, Point, Background, None }

    private var key: String? = null
    private var id: Int? = null
    /**
     * The item that this drawable has read, still marked here.
     */
    private var readHere = false

    private val binder = CounterViewBinder(view) { view.postInvalidate() }

    override var visible: Boolean = true

    override fun resetData() {
        key = null
        id = null
        readHere = false
        binder.ids = emptySet()
    }

    override fun setData(key: String, count: Int?) {
        if (this.key == key && this.id == count) return
        this.key = key
        this.id = count
        readHere = false
        binder.ids = CountersHelper.getCounterStorageId(key)?.let { setOf(it) } ?: emptySet()
    }

    private fun isNew(): Boolean {
        val key = key ?: return false
        val id = id ?: return false
        return CountersHelper.isUnread(key, id)
    }

    override fun tryRead(): Boolean {
        val key = key ?: return false
        val id = id ?: return false
        if (!CountersHelper.isUnread(key, id)) return false
        readHere = true
        // Read after this pass, so the counters change outside of drawing.
        view.post { CountersHelper.read(key, id) }
        return true
    }

    override fun drawAndRead(canvas: Canvas, x: Int, y: Int) {
        onlyDraw(canvas, x, y)
        tryRead()
    }

    override fun onlyDraw(canvas: Canvas, x: Int, y: Int) {
        if (!visible || !(readHere || isNew())) return
        when (style) {
            Style.New, Style.Point -> {
                val rect = RectF(x.toFloat(), y.toFloat(), (x + size).toFloat(), (y + size).toFloat())
                val radius = if (isRounded) size / 2f else RealSizes.f2
                if (whiteStroke) {
                    strokePaint.strokeWidth = RealSizes.f1_5
                    canvas.drawRoundRect(rect, radius, radius, strokePaint)
                }
                canvas.drawRoundRect(rect, radius, radius, fillPaint)
            }
            Style.Background -> {
                val b = bounds
                if (b.isEmpty) canvas.drawRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), backgroundPaint)
                else canvas.drawRect(b, backgroundPaint)
            }
            Style.None -> {}
        }
    }

    override fun draw(canvas: Canvas) = drawAndRead(canvas, bounds.left, bounds.top)

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        backgroundPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        backgroundPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = DrawableCounterBubble.COLOR }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
    }
    private val backgroundPaint = Paint().apply { color = 0xFFF3F3FE.toInt() }

    companion object {
        internal val newSize = RealSizes.d10
    }
}
