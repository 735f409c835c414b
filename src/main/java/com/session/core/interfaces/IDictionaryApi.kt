/*
 * Gathers the dictionary requests an implementer must provide: simple dynamic requests, a
 * limit-offset cities request, and typed country and language list requests. requestCountries and
 * requestCountriesDelivery share one abstract country type, so both offer the same filtered
 * picker.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.core.api.RequestDynamic
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataCountries
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

interface IDictionaryApi {
    val ratingSessiaRanks: SimpleRequestDynamic

    /**
     * Binds Request to DataCountries::class.java under the caller-given name; subclasses supply
     * the picker, which reports the chosen DataCountry to the listener.
     */
    abstract class IRequestCountries(name: String)
        : Request<DataCountries>(DataCountries::class.java, name), IListRequest {
        abstract fun showFilteredDialog(context: Context, listener: (DataCountries.DataCountry) -> Unit)
    }

    val requestCountries: IRequestCountries
    val requestCountriesDelivery: IRequestCountries

    val requestCitiesV2: BaseRequestLimitOffsetDynamic

    abstract class IRequestLanguages: RequestDynamic(), IListRequest, BaseRequestDynamic.ItemViewProvider

    val requestLanguages: IRequestLanguages

    val currencyDictionary: SimpleRequestDynamic
    val getDirectoryAuthorizationMethods: SimpleRequestDynamic

    val marketPlaceCategories: SimpleRequestDynamic
}
