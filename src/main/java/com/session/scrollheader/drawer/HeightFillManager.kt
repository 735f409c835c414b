/*
 * Paints a fixed-colour rectangle across the full header width. Its bottom edge comes from an
 * optional selector and its top is raised by an amount that depends on scroll.
 */
package com.session.scrollheader.drawer

import android.graphics.Canvas
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.Paints
import com.garraria.RealSizes

class HeightFillManager(manager: IDynamicHeaderManager, private val heightSelector: ((DynamicHeaderManagerDrawConst) -> Number?)?): DrawerDynamicHeaderManager(manager) {

    override fun onDraw(canvas: Canvas, shell: UINavShell, const: DynamicHeaderManagerDrawConst) {
        // The selector's result is truncated to Int. A missing selector, or one that returns null,
        // falls back to const.bottom.
        val heightSelector = this.heightSelector?.invoke(const)?.toInt() ?: const.bottom

        if(heightSelector > 0) {
            val rect = Paints.Rect
            // The top edge is -floatSize30 * (1 - kScroll). For example, kScroll 0 lifts it a full
            // floatSize30 above zero, and kScroll 1 puts it at 0.
            rect.set(0, (-RealSizes.floatSize30 * (1f - const.kScroll)).toInt(), const.width, heightSelector)
            val paint = Paints.FillPaint
            paint.color = 0xFF613BFE.toInt()
            canvas.drawRect(rect, paint)
        }
    }
}
