/*
 * Describes the communities entry in search: its sort key, localized title, icon resource name and
 * the route that opens it.
 */
package com.session.posts.ui.community

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

@Keep
class CommunitiesSearchPlugin: ISearchPlugin {
    override val sort: Int get() {
        return ISearchPlugin.CommunitySort
    }

    override val title: String get() {
        return getStr("screen_communities_title")
    }

    override val icon: String get() {
        return "ic_search_communities_svg"
    }

    override val url: String get() {
        return "/communities/search"
    }
}
