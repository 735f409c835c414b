/*
 * Declares Google auth setup for a screen, plus initialization from a client id.
 */
package com.session.core.interfaces

import com.session.core.ui.shell.nav.BaseScreen

interface IGoogleAuthHelper {
    fun setupGoogleAuthComponent(screen: BaseScreen): IComponentScreenGoogleAuth
    fun initialize(clientId: String)
}
