/*
 * Fills the header from the top down to const.bottom with the constructor's color on each onDraw,
 * and draws nothing when that bottom is zero or negative.
 */
package com.session.scrollheader.drawer

import android.graphics.Canvas
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.Paints

class ColorFillManager(manager: IDynamicHeaderManager, private val color: Int): DrawerDynamicHeaderManager(manager) {

    override fun onDraw(canvas: Canvas, shell: UINavShell, const: DynamicHeaderManagerDrawConst) {
        // A zero or negative bottom leaves no visible strip, so no rectangle is drawn.
        if(const.bottom > 0) {
            val rect = Paints.Rect
            rect.set(0, 0, const.width, const.bottom)
            val paint = Paints.FillPaint
            paint.color = color
            canvas.drawRect(rect, paint)
        }
    }
}
