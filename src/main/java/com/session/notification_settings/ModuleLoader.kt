/*
 * Registers the notification settings screen under its URL and the settings plugin with the shared
 * helpers when this module loads.
 */
package com.session.notification_settings

import com.session.core.AppType
import com.session.core.Urls
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

class ModuleLoader : IModuleLoader() {
    override fun onLoad() {
        super.onLoad()

        // The screen class is chosen once at load time from AppType.current, so only the client or
        // the business variant is registered.
        Urls.registerUrl(
            "/notifications/settings",
            if (AppType.current.isClient) "com.session.notification_settings.ui.UIScreenNotificationSettingsClient" else "com.session.notification_settings.ui.UIScreenNotificationSettingsBusiness"
        )

        Helpers.registerPlugin(
            "com.session.core.interfaces.IMySessiaPlugin",
            "com.session.notification_settings.NotificationSettingsMySessiaPlugin"
        )
    }

    override fun getName(): String = "Notification Settings"
}
