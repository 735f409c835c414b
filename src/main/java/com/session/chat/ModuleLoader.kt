/*
 * Wires the chat module into the app shell. On load it registers itself as the chat helper and
 * hooks notifications and socket urls for user and channel chats to refresh message history. It
 * also assigns a notification sound to /sim urls, maps the /sim routes to the screen-opening
 * methods below, and registers both messaging plugins. The icon property supplies the shell's chat
 * entry with its counter, and searchUrlOpen offers a direct opener for the plain /sim url.
 */
package com.session.chat

import androidx.annotation.Keep

import com.session.chat.api.ChatApi
import com.session.chat.ui.UIScreenChannelMessenger
import com.session.chat.ui.UIScreenChannelSettingsV2
import com.session.chat.ui.UIScreenChats
import com.session.chat.ui.UIScreenUserMessenger
import com.session.core.Notifications
import com.session.core.Url
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.getIntArg0
import com.session.core.interfaces.IChatHelper
import com.session.core.interfaces.ICountersHelper
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.INavShell
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.garraria.RealSizes
import com.garraria.modules.Helpers

@Keep
class ModuleLoader:ICoreModuleLoader(),IChatHelper {
    override fun getName(): String = "Chat"

    override fun onLoad() {
        super.onLoad()
        Helpers.register(IChatHelper::class.java.name, this)
        // Argument 0 is taken as the user id; a missing or non-Int argument is skipped silently.
        Notifications.registerOnReceivedWithArgs("/sim/user/%d"){_, args->
            (args.getOrNull(0) as? Int)?.let{
                ChatApi.userMessageHistory.Send(it)
            }
        }
        Urls.registerSocketUrlListener("/sim/user/%d"){
            // Unlike the notification hook, this takes the id from Urls.runnedArgs, which must be
            // non-null here or the !! throws.
            ChatApi.userMessageHistory.Send(getIntArg0(Urls.runnedArgs!!))
            true
        }
        // Channel history refreshes only through notifications; no socket listener is registered
        // here for channel urls.
        Notifications.registerOnReceivedWithArgs("/sim/channel/%d"){url,args->
            (args.getOrNull(0) as? Int)?.let{
                ChatApi.channelMessageHistory.Send(it)
            }
        }
        // Any url starting with /sim, which covers every chat route, gets the short notify sound;
        // other urls return null.
        Notifications.registerSoundFinder { url ->
            if (url.startsWith("/sim"))
                NotifyResourceIds.notify_short else null
        }

        // Each pattern maps to the named method; %d becomes its Int parameter, so /sim/channel/42
        // calls simChannel(shell, 42).
        Urls.registerUrlToMethod("/sim",this,"sim")
        Urls.registerUrlToMethod("/sim/channel/%d",this,"simChannel")
        Urls.registerUrlToMethod("/sim/channel/new",this,"simChannelNew")
        Urls.registerUrlToMethod("/sim/channel/%d/edit",this,"simChannelEdit")
        Urls.registerUrlToMethod("/sim/user/%d",this,"simUser")
        // Both plugins are registered by fully qualified name under the interface name, so
        // renaming either class means updating these strings.
        Helpers.registerPlugin("com.session.core.interfaces.IChatMessagePlugin","com.session.chat.ChatChannelMessagingPlugin")
        Helpers.registerPlugin("com.session.core.interfaces.IChatMessagePlugin","com.session.chat.ChatUserMessagingPlugin")
    }

    override val icon: DataShellIcon
        get() {
            // The lambda builds the chats screen from the context it receives.
            val result = DataShellIcon("ic_chat_v2_svg", {
                toContent(UIScreenChats(it.context))
            })
            // This is null when no ICountersHelper is registered, leaving the icon without a
            // counter.
            result.storageCounterId = Helpers.get(ICountersHelper::class.java)?.getCounterStorageId("chat_count")
            result.iconSize = RealSizes.d26
            result.yOffset = RealSizes.d1
            return result
        }

    @Url(url = "/sim")
    fun sim(shell:UIBaseNavShell, ){
        shell.addContent(UIScreenChats(shell.context))
    }

    @Url(url = "/sim/channel/new")
    fun simChannelNew(shell:UIBaseNavShell, ){
        shell.addContent(UIScreenChannelSettingsV2(shell.context))
    }

    @Url(url = "/sim/channel/%d")
    fun simChannel(shell:UIBaseNavShell, channel_id:Int){
        shell.addContent(UIScreenChannelMessenger(shell.context, channel_id))
    }

    @Url(url = "/sim/channel/%d/edit")
    fun simChannelEdit(shell:UIBaseNavShell, channel_id:Int){
        shell.addContent(UIScreenChannelSettingsV2(shell.context, channel_id))
    }

    @Url(url = "/sim/user/%d")
    fun simUser(shell:UIBaseNavShell, user_id:Int){
        shell.addContent(UIScreenUserMessenger(shell.context, user_id))
    }

    /**
     * Only the exact /sim url is handled here; any other url, even /sim/user/5, returns false.
     */
    override fun searchUrlOpen(url: String, shell: INavShell):Boolean{
        when(url){
            "/sim"->{
                shell.addContent(UIScreenChats(shell.context))
                return true
            }
        }
        return false
    }
}
