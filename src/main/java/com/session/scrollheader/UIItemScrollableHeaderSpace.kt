/*
 * Reserves a blank header gap in a scrolling list whose height equals the data's space value, and
 * opts out of swipe handling.
 */
package com.session.scrollheader

import android.content.Context
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.IUIItemScrollableHeaderSpace
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.garraria.updater.BaseSimpleViewItem

class UIItemScrollableHeaderSpace(context: Context) :
    BaseSimpleViewItem<DataItemScrollableHeaderSpace>(context), IUIItemScrollableHeaderSpace {
    init {
        setupIgnoreSwipeable()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, getMeasureSpec(data.space))
    }

    override fun setData(data: DataItemScrollableHeaderSpace) {
        // A relayout is requested only when the measured height differs from the new space value.
        if (measuredHeight != data.space)
            requestLayout()
    }
}
