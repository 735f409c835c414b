/*
 * Wires the friends module into the app. onLoad registers this loader as the friends helper, maps
 * URL patterns to screen class names and registers one people search plugin. searchUrlOpen turns a
 * URL string into a screen pushed onto the nav shell. It first compares five parameterless paths
 * exactly, then tries numeric patterns in a fixed order and stops at the first match. A match adds
 * one screen and returns true; an unmatched URL adds nothing and returns false.
 */
package com.session.friends

import androidx.annotation.Keep

import com.session.core.AppType
import com.session.core.Urls
import com.session.core.getIntArg0
import com.session.core.getIntArgOpt0
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IFriendsHelper
import com.session.core.ui.shell.nav.INavShell
import com.session.friends.search.UIScreenClientsSearch
import com.session.friends.search.UIScreenFriendsSearch
import com.session.friends.ui.UIScreenClients
import com.session.friends.ui.UIScreenFriends
import com.session.friends.ui.UIScreenMutualFriends
import com.session.friends.ui.UIScreenSubscribers
import com.session.friends.ui.UIScreenSubscribersByCommunity
import com.session.friends.ui.UIScreenSubscribes
import com.garraria.modules.Helpers

@Keep
class ModuleLoader : ICoreModuleLoader(), IFriendsHelper {

    override fun onLoad() {
        // Registered under the interface's fully qualified name as a string, so code resolving
        // IFriendsHelper through Helpers gets this loader.
        Helpers.register("com.session.core.interfaces.IFriendsHelper", this)

        Urls.registerUrl("/friends", "com.session.friends.ui.UIScreenFriends")
        // A plain path and its %d form map to the same screen; %d stands for a numeric id carried
        // in the URL.
        Urls.registerUrl("/friends/%d", "com.session.friends.ui.UIScreenFriends")
        Urls.registerUrl("/friends/mutual/%d", "com.session.friends.ui.UIScreenMutualFriends")
        Urls.registerUrl("/friends_and_contacts", "com.session.friends.ui.UIScreenFriendsAndContacts")
        Urls.registerUrl("/friends/requests", "com.session.friends.ui.UIScreenFriendRequests")
        Urls.registerUrl("/friends/search", "com.session.friends.search.UIScreenFriendsSearch")
        Urls.registerUrl("/friends/store/%d", "com.session.friends.ui.UIScreenFriendsByStore")
        Urls.registerUrl("/buyers/order/%d", "com.session.friends.ui.UIScreenBuyersByOrder")

        Urls.registerUrl("/subscribes", "com.session.friends.ui.UIScreenSubscribes")
        Urls.registerUrl("/subscribes/%d", "com.session.friends.ui.UIScreenSubscribes")
        Urls.registerUrl("/subscribers", "com.session.friends.ui.UIScreenSubscribers")
        Urls.registerUrl("/subscribers/%d", "com.session.friends.ui.UIScreenSubscribers")
        Urls.registerUrl("/subscribers/community/%d", "com.session.friends.ui.UIScreenSubscribersByCommunity")

        Urls.registerUrl("/clients", "com.session.friends.ui.UIScreenClients")
        Urls.registerUrl("/clients/search", "com.session.friends.search.UIScreenClientsSearch")

        // Exactly one search plugin is registered per load: ClientsSearchPlugin when the app type
        // is not client, FriendsSearchPlugin when it is.
        if (!AppType.current.isClient)
            Helpers.registerPlugin("com.session.core.interfaces.ISearchPlugin", "com.session.friends.search.ClientsSearchPlugin")
        else
            Helpers.registerPlugin("com.session.core.interfaces.ISearchPlugin", "com.session.friends.search.FriendsSearchPlugin")
    }

    override fun getName(): String {
        return "Friends"
    }

    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        if (url == "/subscribers") {
            shell.addContent(UIScreenSubscribers(shell.context))
            return true
        } else if (url == "/friends/search") {
            shell.addContent(UIScreenFriendsSearch(shell.context))
            return true
        } else if (url == "/clients/search") {
            shell.addContent(UIScreenClientsSearch(shell.context))
            return true
        } else if (url == "/subscribes") {
            shell.addContent(UIScreenSubscribes(shell.context))
            return true
        } else if (url == "/clients") {
            shell.addContent(UIScreenClients(shell.context))
            return true
        }

        // "/friends" and "/friends/%d" both open UIScreenFriends, and getIntArgOpt0 reads the id
        // as optional because the plain form has none. Example: "/friends/42" fails the first
        // pattern, matches the second and opens UIScreenFriends with 42.
        var data = Urls.getArgsByUrlAndPattern(url, "/friends")
        if (data == null)
            data = Urls.getArgsByUrlAndPattern(url, "/friends/%d")

        if (data != null) {
            shell.addContent(UIScreenFriends(shell.context, data.getIntArgOpt0()))
            return true
        }

        data = Urls.getArgsByUrlAndPattern(url, "/friends/mutual/%d")
        if (data != null) {
            // getIntArg0 reads a required id, since this pattern always carries one.
            shell.addContent(UIScreenMutualFriends(shell.context, data.getIntArg0()))
            return true
        }

        data = Urls.getArgsByUrlAndPattern(url, "/subscribes/%d")
        if (data != null) {
            shell.addContent(UIScreenSubscribes(shell.context, data.getIntArg0()))
            return true
        }

        // The community pattern is tried before "/subscribers/%d" so the more specific route is
        // checked first.
        data = Urls.getArgsByUrlAndPattern(url, "/subscribers/community/%d")
        if (data != null) {
            shell.addContent(UIScreenSubscribersByCommunity(shell.context, data.getIntArg0()))
            return true
        }

        data = Urls.getArgsByUrlAndPattern(url, "/subscribers/%d")
        if (data != null) {
            shell.addContent(UIScreenSubscribers(shell.context, data.getIntArg0()))
            return true
        }

        // No exact path or pattern matched, so the shell is left unchanged.
        return false
    }
}
