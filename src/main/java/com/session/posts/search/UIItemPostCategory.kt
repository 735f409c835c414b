/*
 * Draws one category chip: a rounded rectangle, filled when the chip's id equals the selection and
 * outlined otherwise, with the name centred on it. setData has to run before measuring or drawing.
 * It builds the text layout, picks the chip colour and requests layout. onMeasure sizes the chip
 * from that text layout, and onDraw works out the checked state again from the same data.
 */
package com.session.posts.search

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color

import com.session.core.extensions.drawCenterXY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.wrap
import com.session.core.extensions.StaticLayoutWrapper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem

class UIItemPostCategory(context: Context) : BaseSimpleViewItem<DataItemPostCategory>(context) {

    private var color = 0

    private var slName: StaticLayoutWrapper? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val categoryId = data.data.getInteger(null, "id")
        // The check uses ==, so a null selection matches an entry whose id read is also null.
        val isChecked = data.selection == categoryId

        val padding = RealSizes.f4
        val hPadding = RealSizes.f10
        // The rectangle is inset horizontally by padding and vertically by hPadding, so the chip
        // sits inside the fixed row height.
        Paints.RectF.set(padding,
                         hPadding,
                         measuredWidth - padding,
                         measuredHeight - hPadding)

        // FillPaint and StrokePaint are shared objects, so their colour, and the stroke width for
        // the outline, are set again on every draw instead of being kept between calls.
        val paint = if (isChecked) {
            Paints.FillPaint.apply {
                this.color = this@UIItemPostCategory.color
            }
        } else {
            Paints.StrokePaint.apply {
                strokeWidth = RealSizes.f1
                this.color = this@UIItemPostCategory.color
            }
        }

        val cornerRadius = RealSizes.f5
        canvas.drawRoundRect(Paints.RectF, cornerRadius, cornerRadius, paint)

        slName?.drawCenterXY(canvas, measuredWidth / 2, measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is the text width plus d16, but never less than d70. For example, a text
        // layout 40 wide gives 56, which is raised to 70. Before setData there is no layout and
        // the width is d100. The height is always d50.
        super.onMeasure(slName?.let {
            (it.width + RealSizes.d16).coerceAtLeast(RealSizes.d70)
        }?.getMeasureSpec() ?: RealSizes.d100.getMeasureSpec(),
                        RealSizes.d50.getMeasureSpec())
    }

    override fun setData(data: DataItemPostCategory) {
        val categoryId = data.data.getInteger(null, "id")
        val isChecked = data.selection == categoryId

        // The text is white on a filled chip and black on an outlined one, so it has to be rebuilt
        // whenever the selection changes.
        slName = Paints.GetSL(data.data.getString("", "name"),
                              "OpenSans-SemiBold.ttf", 14,
                              if (isChecked) {
                                  Color.WHITE
                              } else {
                                  Color.BLACK
                              }).wrap()

        // Falls back to the default color when missing or unparsable
        color = data.data.getString(null, "color")?.let {
            try {
                Color.parseColor(it)
            } catch (e: Throwable) {
                null
            }
        } ?: 0xFF613BFE.toInt()

        // The new text can change the measured width, so layout is requested and not just a
        // redraw.
        requestLayout()
    }

}
