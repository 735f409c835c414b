/*
 * Converts top and bottom layout modes into pixel offsets from the display paddings and the shell
 * panel height. Also builds help-overlay data whose key prefix depends on the current app type.
 */
@file:JvmName("IScreenGetUrlKt")

package com.session.core.ui.shell.nav

import android.view.View
import com.session.core.AppType
import com.session.core.ui.UIShell
import com.garraria.Display

fun TopLayout.getOffset(): Int {
    return when (this) {
        TopLayout.Top -> 0
        TopLayout.Status -> Display.getTopPadding()
        TopLayout.Panel -> {
            Display.getTopPadding() + UIShell.panelHeight
        }
    }
}

/**
 * Panel height comes from the view as UIShell, then as IScreenAppearance, then the shared
 * UIShell.panelHeight. For example, a top padding of 24 and a screen reporting 56 gives 80.
 */
fun TopLayout.getOffset(view: View?): Int {
    return when (this) {
        TopLayout.Top -> 0
        TopLayout.Status -> Display.getTopPadding()
        TopLayout.Panel -> {
            Display.getTopPadding() +
                    ((view as? UIShell)?.panelHeight ?: (view as? IScreenAppearance)?.getShellPanelHeight()
                    ?: UIShell.panelHeight)
        }
    }
}

/**
 * Both wrappers share the Java name and differ by parameter types.
 */
@JvmName("getOffsetOf")
fun getOffset(layout: TopLayout, view: View? = null): Int = layout.getOffset(view)

@JvmName("getOffsetOf")
fun getOffset(layout: BottomLayout): Int = layout.getOffset()

fun BottomLayout.getOffset(): Int {
    return when (this) {
        BottomLayout.Bottom -> 0
        BottomLayout.Navigation -> Display.getBottomPadding()
    }
}

fun String.overlayData(topOffset: Int = 0, callback: (() -> Unit)? = null):IScreenHelpOverlay.DataHelpOverlay{
    return IScreenHelpOverlay.DataHelpOverlay(this, topOffset, callback)
}
/**
 * Unknown app types give null. Under SESSIA, "profile" becomes help_context_profile.
 */
fun String.overlayByAppData(topOffset: Int = 0, callback: (() -> Unit)? = null):IScreenHelpOverlay.DataHelpOverlay?{
    val id = when{
        AppType.KICKBACKS.isCurrent() -> "help_kicksback_context_"
        AppType.SESSIA.isCurrent() -> "help_context_"
        AppType.BUSINESS.isCurrent() -> "help_business_context_"
        else -> null
    }
    return id?.let { "$it$this".overlayData(topOffset, callback) }
}
