/*
 * Holds the dynamic requests for listing and searching clients.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IClientsApi {

    val clients: SimpleRequestDynamic
    val clientsSearch: SimpleRequestDynamic

}
