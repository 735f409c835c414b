/*
 * Click target whose area is held as Any; left, top and contains switch on whether it is a Rect or
 * a RectF, and any other type gives 0 offsets and never matches.
 */
package com.session.core.interfaces

import android.graphics.Rect
import android.graphics.RectF

class DataClickListener(val rect: Any, val isOpen: Boolean, val trigger: (() -> Boolean)?, val callback: (DataClickEvent) -> Unit) {

    /**
     * RectF edges are truncated toward zero by toInt, e.g. 12.9 becomes 12 and -0.5 becomes 0.
     */
    val left
        get() = when (rect) {
            is android.graphics.Rect -> rect.left
            is RectF -> rect.left.toInt()
            else -> 0
        }

    val top
        get() = when (rect) {
            is android.graphics.Rect -> rect.top
            is RectF -> rect.top.toInt()
            else -> 0
        }

    fun contains(x: Int, y: Int) = when (rect) {
        is android.graphics.Rect -> rect.contains(x, y)
        is RectF -> rect.contains(x.toFloat(), y.toFloat())
        else -> false
    }
}
