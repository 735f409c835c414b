/*
 * A centered text label with a checked state. When checked, the text turns from black to an accent
 * color and a thin filled bar in the same color is drawn along the bottom edge. Setting checked
 * restyles the text and calls invalidate, so onDraw runs again and adds or leaves out the bar.
 */
package com.session.friends.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR

class CheckableTextCell(context: Context) : RelativeLayout(context) {
    /**
     * The initial false does not run the setter, so the text keeps the TextView defaults until
     * checked is first assigned.
     */
    var checked = false
        set(value) {
            field = value
            Paints.SetText(textView, "OpenSans-SemiBold.ttf", 14, if(value) 0xff613bfe.toInt() else Color.BLACK)
            invalidate()
        }
    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER
    }
    var text: String
        get() = textView.text.toString()
        set(value) { textView.text = value }
    init {
        // A RelativeLayout skips onDraw by default, so without this the bottom bar would never be
        // painted.
        setWillNotDraw(false)
        addView(textView, LPR.createWrap().center().get())
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bar spans the full measured width and is RealSizes.intSize2 tall, ending at the
        // bottom edge.
        if(checked){
            Paints.Rect.also { rect ->
                rect.set(0, measuredHeight - RealSizes.intSize2, measuredWidth, measuredHeight)
                Paints.FillPaint.also { paint ->
                    paint.color = 0xff613bfe.toInt()
                    canvas.drawRect(rect, paint)
                }
            }
        }
    }
}
