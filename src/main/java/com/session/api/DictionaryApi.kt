/*
 * Supplies the directory lookups behind IDictionaryApi, with each property built lazily on first
 * access and the same object reused afterwards. Most are SimpleRequestDynamic requests on
 * directory/ paths that send a token. The currency request also turns its results into
 * DataCurrency values, and the store categories request wires up counter updates.
 */
package com.session.api

import com.session.api.other.RequestCitiesV2
import com.session.api.other.RequestCountries
import com.session.api.other.RequestCountriesDelivery
import com.session.api.other.RequestLanguages
import com.session.core.api.SimpleListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataCurrency
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IDictionaryApi
import com.session.counters.setupSubsetCountersUpdater
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int

internal class DictionaryApi : IDictionaryApi {
    override val ratingSessiaRanks by lazy {
        SimpleRequestDynamic("DictionaryApi_RatingSessiaRanks", "directory/rating-sessia-ranks",
            hasToken = true,
            listColbaser = SimpleListColbaser())
    }
    override val currencyDictionary by lazy {
        SimpleRequestDynamic("RequestCurrencyDictionary", "directory/currency",
            hasToken = true,
            needSave = true).apply {
            // Items without an ISO code are skipped
            functionGetList = {
                createList("id", *it).mapNotNullTo(ArrayList()) { item ->
                    (item as? DataResultDynamic.DataItemDynamic)?.let { dynamic ->
                        dynamic.getString(null, "iso")?.let { iso ->
                            DataCurrency(
                                currencyId = dynamic.id,
                                iso = iso,
                                showCode = dynamic.getString(iso, "showCode")
                            )
                        }
                    }
                }
            }
        }
    }
    override val marketPlaceCategories by lazy {
        SimpleRequestDynamic("RequestMarketPlaceCategories", "directory/store-categories",
            hasToken = true).apply {
            // The counter for each item is found by its "id" field, or by 0 when that field is
            // absent, and is paired with the item's "new_count" value.
            setupSubsetCountersUpdater({ ICountersHelper.getStoreCount(it.int("id") ?: 0) }, { it.int("new_count") })
        }
    }
    override val getDirectoryAuthorizationMethods by lazy {
        // The 1 matches the single %0 placeholder in the path, as in KicksApi where a request with
        // no path placeholders passes 0.
        SimpleRequestDynamic("DictionaryApi_GetDirectoryAuthorizationMethods", "directory/authorization-methods/%0", 1, true)
    }
    /**
     * These four use dedicated request classes rather than a configured SimpleRequestDynamic.
     */
    override val requestCountries by lazy { RequestCountries() }
    override val requestCitiesV2 by lazy { RequestCitiesV2() }
    override val requestCountriesDelivery by lazy { RequestCountriesDelivery() }
    override val requestLanguages by lazy { RequestLanguages() }
}
