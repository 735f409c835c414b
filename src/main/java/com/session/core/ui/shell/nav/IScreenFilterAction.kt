/*
 * Receives the filter text when a filter action is triggered on the screen.
 */
package com.session.core.ui.shell.nav

interface IScreenFilterAction {
    fun onFilterAction(text: String)
}
