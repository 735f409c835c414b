package com.session.posts.ui.community

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

@Keep
class CommunitiesSearchPlugin: ISearchPlugin {
    override fun getSort(): Int {
        // Sets this plugin's position among the search plugins.
        return ISearchPlugin.communitySort
    }

    override fun getTitle(): String {
        return getStr("screen_communities_title")
    }

    override fun getIcon(): String {
        return "ic_search_communities_svg"
    }

    override fun getUrl(): String {
        // Route for community search.
        return "/communities/search"
    }
}
