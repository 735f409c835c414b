/*
 * On load, registers this loader as the IRateusHelper implementation and registers the rate-us
 * activity component by its full class name.
 */
package com.session.rateus

import androidx.annotation.Keep
import com.session.core.components.Component
import com.session.core.interfaces.IRateusHelper
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader : IModuleLoader(), IRateusHelper {
    override fun onLoad() {
        super.onLoad()
        Helpers.register(IRateusHelper::class.java.name, this)
        Component.registerMain("com.session.rateus.ComponentActivityRateus")
    }
}
