/*
 * Friends version of the shared search screen: typed searches use the user API's friends search,
 * while the plain list comes from the social API's friends request.
 */
package com.session.friends.search

import android.content.Context
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.getApi

class UIScreenFriendsSearch(context: Context)
    : BaseUIScreenFriendsSearch(context)
{
    override val requestSearch: SimpleRequestDynamic =
        getApi().userApi.friendsSearch

    override val requestList: SimpleRequestDynamic =
        getApi().socialApi.getFriends

    override fun getInAppUrl(): String {
        return "/friends/search"
    }
}
