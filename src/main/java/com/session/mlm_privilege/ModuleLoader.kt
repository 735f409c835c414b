/*
 * Registers the module's two screens under their in-app URLs, with the history screen taking an
 * integer parameter. It also registers this loader as the IMlmPrivilegeHelper, so other modules
 * reach it through Helpers.
 */
package com.session.mlm_privilege

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IMlmPrivilegeHelper
import com.session.mlm_privilege.ui.UIScreenMlmPrivilege
import com.session.mlm_privilege.ui.UIScreenPrivilegeHistory
import com.garraria.modules.Helpers

class ModuleLoader : ICoreModuleLoader(), IMlmPrivilegeHelper {
    override fun onLoad() {
        Urls.registerUrl("/mlm_privilege/history/%d", UIScreenPrivilegeHistory::class.java.name)
        Urls.registerUrl("/mlm_privilege", UIScreenMlmPrivilege::class.java.name)
        Helpers.register(IMlmPrivilegeHelper::class.java.name, this)
    }
}
