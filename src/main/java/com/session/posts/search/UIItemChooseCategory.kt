/*
 * Lays out category chips in rows and draws them straight onto the canvas instead of using child
 * views. setData rebuilds the chip list: a fixed first entry, then each element of the categories'
 * "items". A shared x/y cursor places each chip and wraps it to a new row when needed, then a
 * layout is requested. onMeasure takes the height from the last chip, and onDraw paints every chip
 * with its text. onTouchEvent records the touch point, and the click handler hit-tests it against
 * the same chip rectangles to report the chosen category.
 */
package com.session.posts.search

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.isDarkColor
import com.session.core.extensions.performAction
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.recycle.getFutureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_
import com.garraria.updater.string
import kotlin.jvm.internal.Ref

class UIItemChooseCategory(context: Context) : BaseSimpleViewItem<DataItemChooseCategory>(context) {

    // Adds one category chip and places it, wrapping to the next row when it does not fit
    private fun addCategory(selectedId: Int?, limitSlWidth: Int, offsetX: Ref.IntRef, itemWidth: Int, offsetY: Ref.IntRef, category: DataResultDynamic.DataItemDynamic) {
        val id = category.int_("id");
        val name = category.string("name") ?: ""
        // A missing colour string, or one that Color.parseColor rejects by throwing, becomes null
        // and falls back to the fixed default colour.
        val color = category.string("color")?.let {
            try {
                Color.parseColor(it)
            } catch (e: Throwable) {
                null
            }
        }
                ?: 0xFF613BFE.toInt()
        val selected = selectedId == id
        
        // Only a selected chip is filled with its colour, so white text is used only when that
        // fill is dark; outlined chips sit on the white background and keep black text.
        val sl = Paints.GetSL(name, "OpenSans-SemiBold.ttf", 14, if (selected && color.isDarkColor) Color.WHITE else Color.BLACK)
        val sllw = sl.wrap()
        val item = CategoryDrawItem(if (category.isFake) category.copy() else category, sllw, color, selected, limitSlWidth)
        listOfDrawElement.add(item)
        // Worked example: itemWidth 360, marginH 16, cursor at x 300 and a chip 50 wide gives 350
        // >= 344, so the chip moves to x 16 on the next row, one heightElement plus betweenV
        // lower.
        if (offsetX.element + item.width >= itemWidth - marginH) {
            offsetX.element = marginH
            offsetY.element += betweenV + heightElement
        }
        item.x = offsetX.element
        item.y = offsetY.element

        // Advances the shared cursor past this chip and the horizontal gap, so the next call
        // continues on the same row.
        offsetX.element += betweenH + item.width
    }

    /**
     * Always added first by setData and carries only a name.
     */
    private val dataCategoryAll = DataResultDynamic.DataItemDynamic().apply { setString("Все", "name") }

    override fun setData(data: DataItemChooseCategory) {
        val futurewidth = getFutureWidth()
        // Caps each chip at the row width minus both side margins.
        val limitSlWidth = futurewidth - marginH * 2;

        // IntRef lets every addCategory call move the same cursor, carrying the position from one
        // chip to the next.
        var offsetX = Ref.IntRef();
        offsetX.element = marginH;
        var offsetY = Ref.IntRef();
        offsetY.element = marginV;

        val selectedId = data.selectedId;

        // Clearing first keeps chips from a previous setData call from piling up.
        listOfDrawElement.clear()
        // Because this entry is always added, the list is never empty, which the last() call in
        // onMeasure depends on.
        addCategory(selectedId, limitSlWidth, offsetX, futurewidth, offsetY, dataCategoryAll)
        data.categories.itterate("items") {
            addCategory(selectedId, limitSlWidth, offsetX, futurewidth, offsetY, it)
        }

        // The height depends on how many rows the chips wrapped into, so a new measure is needed.
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        listOfDrawElement.forEach {
            // One shared RectF is reused for every chip; its bounds are reset on each pass.
            val rectf = Paints.RectF
            rectf.setWH(it.x, it.y, it.width, heightElement)
            if (it.selected) {
                Paints.FillPaint.also { paint ->
                    paint.color = it.color
                    canvas.drawRoundRect(rectf, RealSizes.f8, RealSizes.f8, paint)
                }
            } else {
                Paints.StrokePaint.also { paint ->
                    paint.color = it.color
                    paint.strokeWidth = RealSizes.f2
                    canvas.drawRoundRect(rectf, RealSizes.f8, RealSizes.f8, paint)
                }
            }
            val sl = it.sl
            // The text is inset by paddingSlH and limited to the chip's cap minus both paddings,
            // so long names stay within the chip.
            sl.draw(canvas, it.x + paddingSlH, it.y, heightElement, it.limitWidth - paddingSlH * 2)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the last chip's bottom plus marginV, since rows only move downward. Example
        // with two rows: last y = 16 + 38 = 54, so height = 54 + 30 + 16 = 100.
        super.onMeasure(widthMeasureSpec, (listOfDrawElement.last().let { it.y + heightElement } + marginV).getMeasureSpec())
    }

    /**
     * Filled by setData and read by onDraw, onMeasure and the click handler, so all three use the
     * same positions.
     */
    private val listOfDrawElement = ArrayList<CategoryDrawItem>()

    init {
        setBackgroundColor(Color.WHITE)

        click {
            // The first chip whose rectangle holds the last touch point is reported; a touch
            // between chips does nothing.
            for (drawElement in listOfDrawElement) {
                val rect = Paints.Rect
                rect.setWH(drawElement.x, drawElement.y, drawElement.width, heightElement)
                if (rect.contains(xTouch, yTouch)) {
                    this@UIItemChooseCategory.performAction("ActionChooseCategoryId", drawElement.category)
                    break
                }
            }
        }
    }

    private var xTouch: Int = 0
    private var yTouch: Int = 0


    /**
     * The point is stored before super handles the event, so the click handler it triggers sees
     * the latest coordinates.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        xTouch = event.x.toInt()
        yTouch = event.y.toInt()

        return super.onTouchEvent(event)
    }

    companion object {
        val paddingSlH = RealSizes.d12
        private val marginH = RealSizes.d16
        private val marginV = marginH
        private val betweenV = RealSizes.d8
        private val betweenH = betweenV
        val heightElement = RealSizes.d30
    }

    /**
     * x and y are set by addCategory after the chip is created.
     */
    class CategoryDrawItem(val category: DataResultDynamic.DataItemDynamic, val sl: StaticLayoutWrapper, val color: Int, val selected: Boolean, val limitWidth: Int) {
        var x: Int = 0;
        var y: Int = 0;
        /**
         * Text width plus padding on both sides, capped at limitWidth. For example, text 80 wide
         * with padding 12 gives 104.
         */
        val width get() = (sl.width + paddingSlH + paddingSlH).coerceAtMost(limitWidth)
    }
}
