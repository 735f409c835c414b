/*
 * Adds a people search entry to the plugin list, with the PeopleSort rank, a localized title, the
 * in-app route /friends/search and an icon resource name.
 */
package com.session.friends.search

import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

@Keep
class FriendsSearchPlugin:
    ISearchPlugin
{
    override val sort: Int
        get() { return  ISearchPlugin.PeopleSort            }

    override val title: String
        get() { return getStr("search_by_people")    }

    override val url: String get() {
        return "/friends/search"
    }

    override val icon: String
        get() { return "ic_search_friends_svg"               }
}
