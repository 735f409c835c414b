/*
 * Adapts StatusBadgeDrawer to a small item row, rebuilding the badge on each setData.
 */
package com.session.posts.ui

import android.graphics.Canvas
import com.session.core.ui.DataItemSmallDrawer
import com.session.core.ui.UIItemSmall
import com.garraria.RealSizes

class StatusBadgeItemDrawer(
        parent: UIItemSmall,
): DataItemSmallDrawer(parent) {
    private var drawer: StatusBadgeDrawer? = null

    fun setData(name: String) {
        drawer = StatusBadgeDrawer(name)
    }

    /**
     * Returns zero until setData runs, so the row reserves no space.
     */
    override fun calculateHeight(width: Int) = drawer?.height ?: 0

    override fun draw(canvas: Canvas, data: UIItemSmall.DataItemSmall) {
        drawer?.draw(canvas, RealSizes.intSize16, 0)
    }
}
