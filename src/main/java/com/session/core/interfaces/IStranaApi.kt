/*
 * Exposes a single request object, getCountryIdentify, as a SimpleRequestDynamic.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IStranaApi {
    val getCountryIdentify: SimpleRequestDynamic
}
