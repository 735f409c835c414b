/*
 * Module entry point for chat messaging. On load it registers itself as the IChatMessageHelper,
 * which other code looks up to set up screens, and it adds the app-level component. Setting up a
 * screen finds the plugin for the type and creates a screen component. The companion holds the
 * event ids and the persistent message storage that those components share.
 */
package com.session.chatmessaging

import androidx.annotation.Keep

import com.session.core.BaseApp
import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.IChatMessageHelper
import com.session.core.interfaces.IChatMessageProvider
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.setting.SettingHelper

@Keep
class ModuleLoader : IModuleLoader(), IChatMessageHelper {
    companion object {
        @JvmField
        val EventOnMessageSended = EventsUtils.Id("ChatMessageHelperSended")
        @JvmField
        val EventOnMessageReload = EventsUtils.Id("ChatMessageHelperReload")
        @JvmField
        val EventOnMessageInvalid = EventsUtils.Id("ChatMessageHelperInvalid")
        @JvmField
        val EventRequestMessageSend = EventsUtils.Id("ChatMessageEventRequestMessageSend")
        /**
         * A single storage instance, starting from an empty map, that screen components read and
         * save through.
         */
        @JvmField
        val storage: SettingHelper.Storage<HashMapMessages> =
            SettingHelper.Storage("StorageChatMessage_v2", HashMapMessages())
    }

    private val name = "chatmessaging"

    override fun getName(): String {
        return name
    }

    override fun onLoad() {
        Helpers.register("com.session.core.interfaces.IChatMessageHelper", this)

        BaseApp.current.addComponent(ComponentAppChatMessaging())
    }

    override fun setupChatMessaging(
        type: ChatMessageType,
        screen: BaseScreen,
        args: Array<Any>
    ): IChatMessageProvider? {
        // Returns null when no plugin is registered for the type, so no screen component is
        // created.
        val plugin = type.getPlugin() ?: return null

        // The constructor adds the new component to the screen.
        return ComponentScreenChatMessaging(plugin, screen, args)
    }
}
