/*
 * Abstract base for drawers that paint a header onto a Canvas for an IDynamicHeaderManager, using
 * the shell and shared draw values.
 */
package com.session.core.interfaces

import android.graphics.Canvas
import com.session.core.ui.shell.nav.UINavShell

abstract class DrawerDynamicHeaderManager(val manager: IDynamicHeaderManager) {
    abstract fun onDraw(
        canvas: Canvas,
        uiNavShell: UINavShell,
        drawConst: DynamicHeaderManagerDrawConst
    )
}
