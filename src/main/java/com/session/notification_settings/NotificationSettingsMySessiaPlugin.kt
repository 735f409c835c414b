/*
 * Supplies one menu option, under the additional options title, that opens the notification
 * settings URL registered by the module loader.
 */
package com.session.notification_settings

import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin

@Keep
class NotificationSettingsMySessiaPlugin : IMySessiaPlugin() {

    override val title: String
        get() = getStr("additional_options")

    override val sort: Int
        get() = 40

    /**
     * Appends to the caller's list instead of replacing it, so options added by other plugins
     * remain.
     */
    override fun getOptions(list: ArrayList<Any?>) {
        list.add(
            DataItemOption(
                getStr("notification_settings_title"),
                "/notifications/settings"
            )
        )
    }
}
