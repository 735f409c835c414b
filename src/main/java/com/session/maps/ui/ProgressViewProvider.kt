/*
 * Creates the screen's progress view, registers it, and adds it to the screen with a margin that
 * clears the system padding and the bottom tab bar when tabs exist.
 */
package com.session.maps.ui

import android.content.Context
import com.session.core.dialog.ProgressDialogView
import com.session.core.interfaces.registerProgressView
import com.session.core.ui.UIShell
import com.garraria.Display
import com.garraria.shorts.LPR
import java.io.Serializable

internal class ProgressViewProvider(
    private val context: Context,
    private val near: UIScreenMapsMarketsNear,
) : () -> ProgressDialogView<Serializable> {

    override fun invoke(): ProgressDialogView<Serializable> {
        val view = ProgressDialogView<Serializable>(context)
        registerProgressView(view, 1)

        near.addView(view, LPR.create()
            .margins(0, Display.bottomPadding + (if (near.hasBottomTabs()) {
                UIShell.tabsBottomHeight
            } else {
                0
            }), 0, 0)
            .get())

        return view
    }
}
