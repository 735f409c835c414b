/*
 * Registers two in-app URL paths when the module loads, each mapped to the full class name of a
 * wallet-entry screen.
 */
package com.session.cptico

import androidx.annotation.Keep
import com.session.core.Urls
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader : IModuleLoader() {
    override fun onLoad() {
        super.onLoad()

        Urls.registerUrl("/ico/addwallet", "com.session.cptico.ui.UIScreenICOAddWallet")
        Urls.registerUrl("/cpt/addwallet", "com.session.cptico.ui.UIScreenCPTAddWallet")
    }

}
