/*
 * Screens report top and bottom layout, bar colors and visibility, rounding and shell panel height
 * through these getters.
 */
package com.session.core.ui.shell.nav

interface IScreenAppearance {
    fun getScreenTopLayout(): TopLayout
    fun getTopBarVisibility(): Int?
    fun getTopBarColor(): Int?
    fun getTopBarForegroundColor(): Int?
    fun getScreenBottomLayout(): BottomLayout
    fun getBottomBarColor(): Int?
    fun isDrawScreenRound(): Boolean?

    fun getShellPanelHeight():Int?
}
