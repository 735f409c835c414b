/*
 * Screens report an integer offset for their top bar background.
 */
package com.session.core.ui.shell.nav

interface IScreenTopbarBackgroundOffset {
    fun getTopbarBackgroundOffset(): Int
}
