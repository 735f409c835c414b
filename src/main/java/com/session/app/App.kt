package com.session.app

import com.session.core.BaseApp
import com.session.core.R
import com.session.core.interfaces.IApplicationHelper
import com.session.core.interfaces.googleAuthOpt
import com.session.core.ui.shell.nav.INavShellRootManager
import com.session.registration.ClientNavShellRootManager
import com.garraria.modules.Helpers

/**
 * The application: the core with the client's tabs.
 */
class App : BaseApp() {

    override fun createApplicationHelper(): IApplicationHelper = ApplicationHelper()

    override fun createNavShellRootManager(): INavShellRootManager = ClientNavShellRootManager()

    /** What the app hands to its modules once they are loaded. */
    override fun onAsyncPreloadAfterModules() {
        super.onAsyncPreloadAfterModules()
        Helpers.registerPlugin("com.session.core.interfaces.IMySessiaPlugin", "com.session.common.ClientMySessiaPlugin")
        googleAuthOpt?.initialize(getString(R.string.google_client_id))
    }
}
