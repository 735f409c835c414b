/*
 * Registers "/calendar" with the calendar screen class on load, and opens that screen in the shell
 * only for exactly that URL; any other URL returns false.
 */
package com.session.calendar

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.ui.shell.nav.INavShell

class ModuleLoader : ICoreModuleLoader() {
    override fun getName(): String {
        return "Calendar"
    }

    override fun onLoad() {
        super.onLoad()

        Urls.registerUrl("/calendar", "com.session.calendar.UIScreenCalendarV2")
    }

    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        if (url == "/calendar") {
            shell.addContent(UIScreenCalendarV2(shell.context))
            return true
        }

        return false
    }
}
