/*
 * Extends IScreenFilter with a callback reporting whether the filter bar is visible.
 */
package com.session.core.ui.shell.nav

interface IScreenFilterAdvanced:IScreenFilter {
    fun onFilterBarVisible(visible: Boolean)
}
