/*
 * Lazily builds one token-flagged request for country/identify and reuses it after first access.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IStranaApi

class StranaApi: IStranaApi {

    override val getCountryIdentify by lazy {
        SimpleRequestDynamic("StranaApi_GetCountryIdentify", "country/identify", 0, hasToken = true)
    }

}
