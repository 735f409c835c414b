/*
 * Module entry point that, on load, registers a new CustomTabsHelper in Helpers under the
 * ICustomTabsHelper interface name.
 */
package com.session.custom_tabs

import androidx.annotation.Keep
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
internal class ModuleLoader : IModuleLoader()
{
    override fun getName(): String = "Custom tabs"

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.ICustomTabsHelper", CustomTabsHelper())
    }
}
