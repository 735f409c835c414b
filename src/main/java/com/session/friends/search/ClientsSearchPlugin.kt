package com.session.friends.search

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

/**
 * Registered only outside client apps. It opens clients search in the people sort slot.
 */
@Keep
class ClientsSearchPlugin : ISearchPlugin {

    override fun getSort(): Int {
        return ISearchPlugin.peopleSort
    }

    override fun getTitle(): String {
        return getStr("clients")
    }

    override fun getIcon(): String {
        return "ic_search_friends_svg"
    }

    override fun getUrl(): String {
        return "/clients/search"
    }
}
