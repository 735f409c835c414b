/*
 * Adds a logout icon to the screen only when the current activity's UINavShell has an empty stack
 * or none is found; otherwise no icon is added.
 */
package com.session.registration.activity

import com.session.core.components.IComponentScreen
import com.session.core.data.DataLogoutShellIcon
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.ViewHelper

class ComponentScreenAddLogout : IComponentScreen() {

    override val icons: ArrayList<DataShellIcon>?
        get() {

            return if ((ViewHelper.SearchInCurrentActivity(UINavShell::class.java)?.stackSize ?: 0) > 0) null
            else arrayListOf(DataLogoutShellIcon())
        }
}
