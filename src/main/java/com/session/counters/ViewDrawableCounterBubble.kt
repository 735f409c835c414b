package com.session.counters

import android.content.Context
import android.graphics.Canvas
import com.session.core.interfaces.BaseViewDrawableCounterBubble
import com.session.core.interfaces.DataBubbleSettings

/**
 * A view that shows a counter bubble; it takes the size of the bubble, and none without a count.
 */
internal class ViewDrawableCounterBubble(context: Context) : BaseViewDrawableCounterBubble(context) {

    private val bubble = DrawableCounterBubble(this, DataBubbleSettings(requestLayoutAfterChange = true, isRounded = true))

    override fun setKeyData(key: String) {
        bubble.setKeyData(key)
        requestLayout()
    }

    override fun setFixedData(count: Int) {
        bubble.setFixedData(count)
        requestLayout()
    }

    override fun resetData() {
        bubble.resetData()
        requestLayout()
    }

    /**
     * count is the id of the storage that holds the number.
     */
    override fun setData(count: Int) {
        bubble.setData(count)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (bubble.hasCounter) setMeasuredDimension(bubble.intrinsicWidth, bubble.intrinsicHeight)
        else setMeasuredDimension(0, 0)
    }

    override fun onDraw(canvas: Canvas) {
        bubble.draw(canvas, 0, 0)
    }
}
