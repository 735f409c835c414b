/*
 * Screens expose a brightness value through this nullable getter.
 */
package com.session.core.ui.shell.nav

interface IScreenBrightness {
    fun getScreenBrightness(): Float?
}
