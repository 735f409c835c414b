/*
 * Contract exposing two requests, showcase V2 and orders, as SimpleRequestDynamic properties.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IMarketRequests {
    val marketShowcaseV2: SimpleRequestDynamic
    val orders: SimpleRequestDynamic
}
