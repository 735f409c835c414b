/*
 * Registers the "updates" module, which gives each BaseActivity its own
 * ComponentActivityAppUpdate; onLoad adds nothing to the base behaviour.
 */
package com.session.updates

import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader

class ModuleLoader: ICoreModuleLoader() {
    override fun getName(): String = "updates"

    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity>? {
        return listOf(ComponentActivityAppUpdate(context))
    }

    override fun onLoad() {
        super.onLoad()
    }
}
