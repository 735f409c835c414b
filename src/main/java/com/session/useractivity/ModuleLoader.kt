/*
 * Registers the "UserActivity" module, which attaches a ComponentActivityUserActivity to each
 * activity.
 */
package com.session.useractivity

import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader

class ModuleLoader: ICoreModuleLoader() {
    override fun getName(): String
        = "UserActivity"

    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity>? {
        return listOf(ComponentActivityUserActivity(context))
    }

    override fun clearUserCache(excludeList: ArrayList<String>, isFull: Boolean) {
        // On a partial clear, the stored activity time is excluded so that time not yet sent
        // survives; a full clear excludes nothing.
        if(!isFull)
            excludeList.add(UserActivityHelper.Milliseconds.fileSettingName)
    }

}
