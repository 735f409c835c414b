/*
 * ViewPager with a RealSizes.intSize2 gap between pages, passed through setupIgnoreSwipeable at
 * construction.
 */
package com.session.core.ui

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.garraria.RealSizes

class UIViewPager(context: Context) : ViewPager(context) {
    init {
        setPageMargin(RealSizes.intSize2)
        setupIgnoreSwipeable(this)
    }
}
