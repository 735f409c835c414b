/*
 * Registers the Privacy module: on load it maps a plugin interface name to its implementation
 * class and maps the /privacy URL to the privacy settings screen class.
 */
package com.session.privacy

import androidx.annotation.Keep
import com.session.core.Urls
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader : IModuleLoader() {
    override fun getName(): String = "Privacy"


    override fun onLoad() {
        super.onLoad()
        Helpers.registerPlugin("com.session.core.interfaces.IMySessiaPlugin", "com.session.privacy.plugins.ClientMySessiaPrivacyPlugin")

        Urls.registerUrl("/privacy", "com.session.privacy.ui.UIScreenPrivacySettings")
    }

}
