/*
 * A screen that exposes an in-app URL, an optional content and name, and whether it can navigate
 * there.
 */
package com.session.core.ui.shell.nav

interface IScreenGetUrl:IScreen {
    fun getInAppUrl(): String
    fun getInAppContent(): String?
    fun getInAppName(): String?
    fun canNavigateToInAppUrl():Boolean
}
