/*
 * Supplies the countries dictionary from requestCountries as a tunnel with requiredApi false,
 * always requesting it for the current language code.
 */
package com.session.registration.activity.tunnels

import com.session.core.data.DataCountries
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.session.core.utils.IUserDataTunnel
import com.session.core.utils.Language

class CountriesTunnel : IUserDataTunnel<DataCountries>(
        api.dictionaryApi.requestCountries,
        requiredApi = false
) {
    // Arguments always follow the current language; assigned values are ignored.
    override var args: Array<Any>
        get() = Args(Language.code())
        set(value) {}
}
