/*
 * Search plugin in the people sort slot, titled with the localized "clients" string and opening
 * "/clients/search", which ModuleLoader routes to UIScreenClientsSearch.
 */
package com.session.friends.search

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

@Keep
class ClientsSearchPlugin : ISearchPlugin {

    override val sort: Int get() {
        return ISearchPlugin.PeopleSort
    }

    override val title: String get() {
        return getStr("clients")
    }

    override val icon: String get() {
        return "ic_search_friends_svg"
    }

    override val url: String get() {
        return "/clients/search"
    }
}
