/*
 * Draws one row of the suggested-status list: the option's text at the lower left, a grey ring at
 * the right edge that is filled when the row is selected, and a thin divider along the bottom.
 * setData builds the text layout, onMeasure sizes the row from it, and onDraw reads it. So setData
 * must run before the row is measured or drawn, because the lateinit field is read in both places.
 */
package com.session.status_editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.recycle.futureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.int_
import com.garraria.updater.string

internal class UIItemProfileStatusOption(context: Context) : BaseSimpleViewItem<DataItemDynamic>(context){
    private val verticalPaddingConst = RealSizes.d20
    private val sidePaddingConst = verticalPaddingConst
    private val innerSelRadConst = RealSizes.f8
    private val outerSelRadConst = RealSizes.f12

    private lateinit var slText: StaticLayoutWrapper

    override fun onDraw(canvas: Canvas) {
        // The circle centre sits one outer radius inside the right padding and is centred
        // vertically.
        val cx=measuredWidth - sidePaddingConst - outerSelRadConst
        val cy=measuredHeight/2f
        Paints.StrokePaint.apply {
            color= Color.GRAY
            canvas.drawCircle(cx,cy,outerSelRadConst,this)
        }

        // The selected option id is kept in the view's tag
        val extraData=data
        // The dot is drawn only when the tag is an Int equal to the item's "id"; a missing tag or
        // a tag of another type leaves the ring empty.
        if (extraData.int_("id") == tag as? Int){
            Paints.FillPaint.apply {
                color=0xFF9266E4.toInt()
                canvas.drawCircle(cx,cy,innerSelRadConst,this)
            }
        }

        slText.draw(canvas,sidePaddingConst,measuredHeight-verticalPaddingConst-slText.height,slText.height)

        Paints.StrokePaint.apply {
            color=0xFFF2F2F2.toInt()
            strokeWidth=RealSizes.f1
            canvas.drawLine(sidePaddingConst.toFloat(),measuredHeight-strokeWidth/2,measuredWidth.toFloat()-sidePaddingConst,measuredHeight-strokeWidth/2,this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is the text height plus verticalPaddingConst above and below, and the
        // incoming width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec,(2*verticalPaddingConst + slText.height).getMeasureSpec())
    }
    override fun actualizeData(data: DataItemDynamic) {
        // This only redraws; the text layout from the last setData is kept.
        invalidate()
    }
    override fun setData(data: DataItemDynamic) {
        // The text width leaves out both side paddings plus three outer radii, which makes room
        // for the circle. A missing "text" becomes an empty layout.
        slText=Paints.GetSL(data.string("text") ?: "", (futureWidth - 2*sidePaddingConst-3*outerSelRadConst).toInt(),"OpenSans-Regular.ttf",16, Color.BLACK).wrap()
        invalidate()
    }
}
