/*
 * Draws a fixed-size back-arrow bitmap centred in a view that is always measured at widthConst by
 * UIShell.panelHeight. The bitmap comes from a BitmapPaintGetter, which init and setColor load
 * with the same resource name and size. draw paints the bitmap with the getter's animation alpha
 * only once it is available. setBack switches the view between VISIBLE and GONE.
 */
package com.session.core.ui.shell

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSpec
import com.session.core.ui.UIShell
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes

class UIShellIconBack(context: Context) : View(context, null, 0) {
    private val getter = BitmapPaintGetter(this).setAnimation(150)
    private var isBack = false

    init {
        getter.setResource(
            "ic_back_arrow_svg",
            RealSizes.floatSize20.toDouble(), null)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        getter.bitmap?.let {bitmap->
            val size = RealSizes.intSize20
            // Centres the square, e.g. a measured width of 40 with a size of 20 gives left = 10.
            val left = (measuredWidth - size) / 2
            val top = (height - size) / 2
            val rect = Paints.Rect
            rect.set(left, top, left + size, top + size)
            ImageDrawer2.DrawImage(
                canvas,
                bitmap,
                rect,
                false,
                true,
                getter.getAnimationAlpha(),
                false
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes the fixed width and panel height in place of the parent's specs, so this view's
        // size never depends on its parent.
        super.onMeasure(widthConst.getMeasureSpec(), UIShell.panelHeight.getMeasureSpec())
    }

    fun setBack(isBack: Boolean) {
        this.isBack = isBack
        visibility = if(isBack) VISIBLE else GONE
    }

    fun setColor(color: Int?) {
        val key = getter.key
        getter.setResource(
            "ic_back_arrow_svg",
            RealSizes.floatSize20.toDouble(), color)
        // Compares the getter key before and after the reload, so the view is redrawn only when
        // the new color changed the resource key.
        if(key != getter.key) invalidate()
    }

    companion object {
        val widthConst = RealSizes.intSize40
    }
}
