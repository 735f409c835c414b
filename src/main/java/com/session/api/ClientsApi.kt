package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IClientsApi
import com.garraria.updater.EMethod

class ClientsApi : IClientsApi {
    override val Clients by lazy {
        SimpleRequestDynamic("ClientsApi_Clients"
            , "clients", withLimit = true
            , argsDefault = LimitOffsetListColbaser(limit = 21)
        ).apply {
            // Items are read from the "list" array.
            setArrayName("list", false)
            noDataStringKey = "you_have_no_clients_in_sessia"
        }
    }
    override val ClientsSearch by lazy {
        SimpleRequestDynamic("ClientsApi_ClientsSearch"
            , "clients/search", 1, withLimit = false, method = EMethod.Post, body = "%0"
            , argsDefault = LimitOffsetListColbaser(limit = 21)
        ).apply {
            // Matches are read from the "results" array.
            setArrayName("results", false)
            noDataStringKey = "clients_not_found"
        }
    }
}
