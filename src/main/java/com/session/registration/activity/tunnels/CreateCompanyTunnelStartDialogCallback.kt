/*
 * Wraps a completion so that invoking it first logs a sign-up through the IFabricHelper module,
 * when one is registered, then runs the completion.
 */
package com.session.registration.activity.tunnels

import com.session.core.interfaces.IFabricHelper
import com.garraria.modules.Helpers

internal class CreateCompanyTunnelStartDialogCallback(private val completion: () -> Unit) : () -> Unit {
    override fun invoke() {
        Helpers.get(IFabricHelper::class.java)?.logSignUp()
        completion()
    }
}
