/*
 * Provides the contacts requests: two dynamic ones for listing and search, and one typed list
 * request.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataResultContacts
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

interface IContactsApi {

    val getContactsV2: SimpleRequestDynamic
    val getContactsV2Search: SimpleRequestDynamic
    val requestContacts: IRequestContacts

    /**
     * Fixes the result type to DataResultContacts with the label "Contacts".
     */
    abstract class IRequestContacts : Request<DataResultContacts>(DataResultContacts::class.java, "Contacts"), IListRequest

}
