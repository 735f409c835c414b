/*
 * onLoad registers the test screen under its URL and publishes this loader as the Google auth
 * helper. initialize stores the client ID, which setupGoogleAuthComponent passes to each new
 * ComponentGoogleAuth before attaching it to the given screen.
 */
package com.session.google_auth

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IComponentScreenGoogleAuth
import com.session.core.interfaces.IGoogleAuthHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.modules.Helpers

class ModuleLoader : ICoreModuleLoader(), IGoogleAuthHelper {

    private var clientId = ""

    override fun initialize(clientId: String) {
        this.clientId = clientId
    }

    override fun onLoad() {
        Urls.registerUrl("/google/auth", "com.session.google_auth.ui.UIScreenGoogleAuthTest")
        Helpers.register(IGoogleAuthHelper::class.java.name, this)
    }

    override fun setupGoogleAuthComponent(screen: BaseScreen): IComponentScreenGoogleAuth {
        val component = ComponentGoogleAuth(screen, clientId)
        screen.addComponent(component)
        return component
    }
}
