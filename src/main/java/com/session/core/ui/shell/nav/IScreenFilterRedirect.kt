/*
 * Screens answer the filter being opened with a Boolean result.
 */
package com.session.core.ui.shell.nav

interface IScreenFilterRedirect {
    fun onFilterOpen():Boolean
}
