/*
 * Search variant of the communities list: each query goes straight to the base screen's filter,
 * the handler and flags are not used, and no search field placeholder is given.
 */
package com.session.posts.ui.community

import android.content.Context
import android.os.Handler

import com.session.core.interfaces.IScreenSearch

open class UIScreenCommunitiesSearch(context: Context) : BaseUIScreenCommunities(context), IScreenSearch {

    override fun setSearchQuery(handler: Handler, filter: String?, disableAnimation: Boolean, customActionBar: Boolean) {
        setInternalFilter(filter)
    }

    override val searchFieldPlacehoder: String? get() = null

    override fun getInAppUrl() = "/communities/search"

}
