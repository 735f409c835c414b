/*
 * Screens that nest another BaseScreen expose it here, or null.
 */
package com.session.core.ui.shell.nav

interface IScreenHasChild {
    val screenChild: BaseScreen?
}
