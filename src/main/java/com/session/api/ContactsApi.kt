/*
 * Provides the contact endpoints of IContactsApi, created lazily on first use.
 */
package com.session.api

import com.session.api.other.RequestContacts
import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IContactsApi

class ContactsApi : IContactsApi {
    override val getContactsV2 : SimpleRequestDynamic by lazy {
        // Both list requests use version v2 with LimitOffsetListColbaser and set has404fix.
        SimpleRequestDynamic("FriendsApiGetContacts", "contacts?version=v2", null, true, listColbaser = LimitOffsetListColbaser()).apply {
            has404fix = true
        }
    }

    override val getContactsV2Search : SimpleRequestDynamic by lazy {
        // The search text fills the q query parameter from placeholder %0.
        SimpleRequestDynamic("FriendsApiGetContactsSearch", "contacts?version=v2&q=%0", 1, false, listColbaser = LimitOffsetListColbaser()).apply {
            has404fix = true
        }
    }

    override val requestContacts : RequestContacts by lazy { RequestContacts() }
}
