package com.session.reports.charts

import android.graphics.Canvas
import android.text.Layout
import android.text.TextPaint
import com.garraria.ImageDrawer2
import com.garraria.RealSizes
import e.d.a.a.d.i_2
import e.d.a.a.k.k_2
import e.d.a.a.l.e_2
import e.d.a.a.l.g_2
import e.d.a.a.l.j_2

/**
 * Label renderer for the bar chart; each label is drawn as a text layout, so a "\n" in the label
 * starts a second line.
 */
class WrappedXAxisRenderer(viewPortHandler: j_2, xAxis: i_2, trans: g_2) : k_2(viewPortHandler, xAxis, trans) {
    private var mTextPaint: TextPaint? = null

    override fun drawLabel(c: Canvas, formattedLabel: String, x: Float, y: Float, anchor: e_2, angleDegrees: Float) {
        // The paint is copied once, on the first draw, so later changes to mAxisLabelPaint do not
        // reach labels.
        if(mTextPaint == null)
            mTextPaint = TextPaint(mAxisLabelPaint)
        val layout = ImageDrawer2.createWorkingLayout(formattedLabel, Layout.Alignment.ALIGN_NORMAL, mTextPaint, 1000)
        c.save()
        // The layout draws from its top-left corner, so the canvas moves to the label point,
        // raised by intSize2. Save/restore keeps the shift from carrying into the next label.
        c.translate(x, y - RealSizes.intSize2)
        layout.draw(c)
        c.restore()
    }
}
