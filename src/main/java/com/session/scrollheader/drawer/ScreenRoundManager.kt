/*
 * Hands every onDraw to AppConstKt.drawScreenRound with the constructor's round value and the
 * current const.bottom. It keeps no state of its own between frames.
 */
package com.session.scrollheader.drawer

import android.graphics.Canvas
import com.session.core.AppConstKt
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.shell.nav.UINavShell

class ScreenRoundManager(manager: IDynamicHeaderManager, private val round: Int): DrawerDynamicHeaderManager(manager) {

    override fun onDraw(canvas: Canvas, shell: UINavShell, const: DynamicHeaderManagerDrawConst) {
        AppConstKt.drawScreenRound(canvas, round, const.bottom)
    }
}
