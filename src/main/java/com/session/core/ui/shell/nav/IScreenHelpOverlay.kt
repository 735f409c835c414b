/*
 * Screens provide help overlay data, or null; overlayData builds the instances.
 */
package com.session.core.ui.shell.nav

interface IScreenHelpOverlay {
    fun getHelpOverlay(): DataHelpOverlay?

    class DataHelpOverlay(val prefix:String,var topOffset: Int = 0, var callback: (() -> Unit)? = null)
}
