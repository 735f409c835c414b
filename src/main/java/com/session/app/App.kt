package com.session.app

import com.session.core.BaseApp
import com.session.core.interfaces.IApplicationHelper
import com.session.core.ui.shell.nav.INavShellRootManager
import com.session.registration.ClientNavShellRootManager

/**
 * The application: the core with the client's tabs.
 */
class App : BaseApp() {

    override fun createApplicationHelper(): IApplicationHelper = ApplicationHelper()

    override fun createNavShellRootManager(): INavShellRootManager = ClientNavShellRootManager()
}
