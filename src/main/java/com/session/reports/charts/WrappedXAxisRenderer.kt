/*
 * Draws x-axis labels through a text layout instead of the base renderer's single-line text. This
 * lets labels containing a line break, such as DateAxisFormatter's day-and-month labels, span two
 * lines. The layout is drawn with its top-left corner at the label position, lifted by intSize2.
 */
package com.session.reports.charts

import android.graphics.Canvas
import android.text.Layout
import android.text.TextPaint
import com.garraria.ImageDrawer2
import com.garraria.RealSizes
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class WrappedXAxisRenderer(viewPortHandler: ViewPortHandler, xAxis: XAxis, trans: Transformer) : XAxisRenderer(viewPortHandler, xAxis, trans) {
    private var mTextPaint: TextPaint? = null

    override fun drawLabel(c: Canvas, formattedLabel: String, x: Float, y: Float, anchor: MPPointF, angleDegrees: Float) {
        if(mTextPaint == null)
            // The paint is copied lazily on first draw, so later changes to the axis label paint
            // do not reach it.
            mTextPaint = TextPaint(mAxisLabelPaint)
        // The 1000 px width leaves room for short axis labels on one line unless they contain a
        // break.
        val layout = ImageDrawer2.createWorkingLayout(formattedLabel, Layout.Alignment.ALIGN_NORMAL, mTextPaint, 1000)
        c.save()
        c.translate(x, y - RealSizes.intSize2)
        layout.draw(c)
        c.restore()
    }
}
