/*
 * Registers the Notifications module: it maps "/notifications" to the screen class by name and
 * attaches ComponentActivityNotifications to every activity it is asked about.
 */
package com.session.notifications

import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader

class ModuleLoader : ICoreModuleLoader() {
    override fun getName(): String = "Notifications"

    override fun onLoad() {
        super.onLoad()
        Urls.registerUrl("/notifications", "com.session.notifications.UIScreenNotifications")
    }

    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity>? {
        return listOf(ComponentActivityNotifications(context))
    }
}
