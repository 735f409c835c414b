/*
 * Mutable holder of values for a header drawer: header view, pages, sizes, tab offsets and scroll
 * factors. header is lateinit and must be set before it is read; currentPage starts at -1.
 */
package com.session.core.interfaces

import android.view.View
import android.view.animation.AccelerateInterpolator

class DynamicHeaderManagerDrawConst {
    lateinit var header: View
    var pages: List<DataDynamicHeaderPage>? = null
    val interpolatorAccelerate = AccelerateInterpolator(1f)
    var width = 0
    var bottom = 0
    var currentPage = -1
    var kScroll = 0f
    var alphaText = 0
    var tabsOffsetY = 0
    var tabsOffsetX = 0
    var tabsVisibleFrom = 0
    var tabsOffsetVisibleFrom = 0
    var tabsVisibleUntil = 0
    var tabsHeight = 0
    var kAccScroll = 0f
    var k1minusAccScroll = 0f
    var k1minusScroll = 0f
    var tabWidth = 0
}
