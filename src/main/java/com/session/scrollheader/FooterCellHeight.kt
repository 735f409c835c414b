/*
 * Sizes a footer cell so the list's content fills its height: it finds the enclosing list,
 * measures from the bottom of the leading header-space rows to the bottom of the second-to-last
 * child, and returns the shortfall, or screen height when no list is found.
 */
package com.session.scrollheader

import android.view.View
import com.session.core.interfaces.IUIItemScrollableHeaderSpace
import com.session.core.utils.ViewHelper
import com.garraria.ScreenUtils
import com.garraria.recycle.UIArrayRecycle
import kotlin.math.max

fun View.calculateHeightForFooterCell(minus: Int): Int =
    (parent?.parent as? UIArrayRecycle
        ?: ViewHelper.SearchParent(UIArrayRecycle::class.java, this))?.let {
        val lastSize = it.measuredHeight
        // Past the third row the footer adds nothing.
        val factor = if (it.firstVisibleIndex < 3) {
            val size = it.linearLayoutManager.childCount
            var bottom = Int.MIN_VALUE
            it.linearLayoutManager.getChildAt(size - 2)?.let {
                val extraBottom = (it.getTag(UIArrayRecycle.ItemAdapter.BOTTOM) as? Int)
                    ?: 0
                bottom = it.bottom + extraBottom
            }
            var top = 0
            for (index in 0..<size) {
                val view = it.linearLayoutManager.getChildAt(index)
                if (view != null) {
                    // Stops at the first row that is not header space.
                    if (view !is IUIItemScrollableHeaderSpace) {
                        break
                    }
                    top = view.bottom
                }
            }
            val currentHeight = bottom - top
            max(0, lastSize - minus - currentHeight)
        } else {
            0
        }
        factor
    } ?: ScreenUtils.getH().toInt()
