/*
 * Clients version of the shared friends search screen: it uses the clients API's search and list
 * requests and reports /clients/search as its in-app route.
 */
package com.session.friends.search

import android.content.Context
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.getApi

class UIScreenClientsSearch(context: Context)
    : BaseUIScreenFriendsSearch(context)
{
    override val requestSearch: SimpleRequestDynamic =
        getApi().clientsApi.clientsSearch

    override val requestList: SimpleRequestDynamic =
        getApi().clientsApi.clients

    override fun getInAppUrl(): String {
        return "/clients/search"
    }
}
