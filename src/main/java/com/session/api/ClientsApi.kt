/*
 * Declares the clients list and client search requests, both created lazily and given a
 * LimitOffsetListColbaser with a limit of 21. The list request is saved and uses the "list" array;
 * the search posts its first argument as the body and uses "results".
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IClientsApi
import com.garraria.updater.EMethod

class ClientsApi : IClientsApi {
    override val clients by lazy {
        SimpleRequestDynamic("ClientsApi_Clients"
            , "clients", needSave = true
            , listColbaser = LimitOffsetListColbaser(limit = 21)
        ).apply {
            setArrayName("list", false)
            noDataStringKey = "you_have_no_clients_in_sessia"
        }
    }
    override val clientsSearch by lazy {
        SimpleRequestDynamic("ClientsApi_ClientsSearch"
            , "clients/search", 1, needSave = false, method = EMethod.Post, container = "%0"
            , listColbaser = LimitOffsetListColbaser(limit = 21)
        ).apply {
            setArrayName("results", false)
            // The two requests use different noDataStringKey values for their empty results.
            noDataStringKey = "clients_not_found"
        }
    }
}
