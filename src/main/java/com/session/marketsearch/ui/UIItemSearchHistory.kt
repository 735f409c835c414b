/*
 * Draws search history entries as outlined rounded chips in wrapping rows. setData measures each
 * string, places the chips and requests layout. onMeasure takes its height from the last chip, and
 * onDraw strokes each chip and draws its text. onTouchEvent writes the entry under the touch into
 * the data item before passing the event on, so chip positions must come from the current data.
 */
package com.session.marketsearch.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.TextPaint
import android.view.MotionEvent

import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.wrap
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseSimpleViewItem

import kotlin.math.max

class UIItemSearchHistory : BaseSimpleViewItem<DataItemSearchHistory> {

    constructor(context: Context) : super(context) {
        // Without this the view would skip onDraw.
        setWillNotDraw(false)
    }

    /**
     * Chip positions from the last setData call, shared by drawing, measuring and touch handling.
     */
    private val list = ArrayList<TextChip>()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Paints.StrokePaint.apply {
            color = -3223858
            strokeWidth = RealSizes.f1
        }
        list.forEach { item ->
            Paints.RectF.set(item.x, item.y, item.x + item.width, item.y + item.height)
            canvas.drawRoundRect(Paints.RectF, RealSizes.f5, RealSizes.f5, Paints.StrokePaint)
            item.sl.draw(canvas, (item.x + item.width / 2).toInt(), item.y.toInt(), item.height.toInt())
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the last chip's bottom plus sideMargin, or 0 when there are no entries.
        super.onMeasure(widthMeasureSpec, getMeasureSpec((list.lastOrNull()?.run { y + height + sideMargin } ?: 0f).toInt()))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Remember which chip (if any) lies under the touch point
        getData().clickedElement = list
            .mapNotNull {
                // Comparisons are strict, so a touch exactly on a chip edge matches nothing and
                // clickedElement becomes null.
                if (it.x < event.x && it.x + it.width > event.x && it.y < event.y && it.y + it.height > event.y)
                    it
                else
                    null
            }
            .firstOrNull()
            ?.text
        return super.onTouchEvent(event)
    }

    // Lays the history entries out as chips, wrapping to a new row when the screen width is exceeded
    override fun setData(data: DataItemSearchHistory) {
        val w = ScreenUtils.getW()
        var x = sideMargin
        var y = 0f
        val maxX = w - sideMargin
        // Each entry's text is limited to half the screen width.
        val maxWord = (w / 2).toInt()
        list.clear()
        val paint: TextPaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, -16777216)
        data.list.forEach { str ->
            val wrapper = ImageDrawer2.trimChars(str, Layout.Alignment.ALIGN_CENTER, 2, paint, maxWord).wrap()
            // A chip is at least as tall as it is wide. For example, with padding 5 and itemHeight
            // 35, text 100 wide gives 110 and text 20 wide gives 35.
            val listWidth = max(itemHeight, wrapper.width + padTxtLeft + padTxtLeft)
            // When the chip's right edge would pass maxX, it moves to the start of the next row
            // whatever its width.
            if (maxX < x + listWidth) {
                x = sideMargin
                y += gapMarginH + itemHeight
            }
            list.add(TextChip(x, y, listWidth, itemHeight, wrapper, str))
            x += listWidth + gapMarginW
        }
        // A new layout is needed because the height depends on the number of rows.
        requestLayout()
    }

    class TextChip(val x: Float, val y: Float, val width: Float, val height: Float, val sl: StaticLayoutWrapper, val text: String)

    companion object {
        private val sideMargin = RealSizes.f16
        private val gapMarginW = RealSizes.f6
        private val gapMarginH = RealSizes.f10
        private val padTxtLeft = RealSizes.f5
        private val itemHeight = RealSizes.f35
    }

}
