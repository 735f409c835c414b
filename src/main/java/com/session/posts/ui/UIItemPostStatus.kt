/*
 * Draws a single status badge 16 dp from the left edge. The row's height is taken from the badge.
 * Each setData replaces the drawer and requests a new layout.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Canvas
import com.session.core.extensions.getMeasureSpec
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem

class UIItemPostStatus(context: Context) : BaseSimpleViewItem<DataItemPostStatus>(context) {
    private var drawer: StatusBadgeDrawer? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawer?.draw(canvas,RealSizes.d16,0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Before any data is set there is no drawer, so the row measures to zero height.
        super.onMeasure(widthMeasureSpec, (drawer?.height ?: 0).getMeasureSpec())
    }

    override fun setData(data: DataItemPostStatus) {
        this.drawer = StatusBadgeDrawer(data.name)
        requestLayout()
    }

}
