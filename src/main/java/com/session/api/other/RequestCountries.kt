/*
 * Builds the country directory URL, passing args[0] as the lang parameter.
 */
package com.session.api.other

import com.session.core.CoreConst
import com.garraria.updater.IListRequest

class RequestCountries : BaseRequestCountries("Countries"), IListRequest {
    override fun getUrl(vararg args: Any?) = CoreConst.Domain() + "directory/countries?version=v2&lang=${args[0]}"
}
