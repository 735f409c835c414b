/*
 * Builds the delivery-countries URL, with args[0] as the last path segment.
 */
package com.session.api.other

import com.session.core.CoreConst
import com.garraria.updater.IListRequest

class RequestCountriesDelivery : BaseRequestCountries("RequestCountriesDelivery"), IListRequest {
    override fun getUrl(vararg args: Any?) = CoreConst.Domain() + "market/delivery-countries/${args[0]}"
}
