/*
 * Screens report whether they have a support button.
 */
package com.session.core.ui.shell.nav

interface IScreenHasSupportButton {
    fun hasSupportButton(): Boolean
}
