/*
 * Serializable city, country and currency choice for market search, saved through the
 * MarketSearchApi storage.
 */
package com.session.marketsearch.ui

import com.session.marketsearch.api.MarketSearchApi
import com.garraria.StringHash

import java.io.Serializable

data class DataMarketSearchSettings(
    var cityId: Int? = null,
    var countryId: Int? = null,
    var cityName: String? = null,
    var currencyId: Int? = null
) : Serializable {

    fun save() {
        // Writes only when the stored copy's hash differs. If nothing is stored, null never equals
        // an Int, so it saves.
        if (MarketSearchApi.storageSettings.get()?.hashCode() != hashCode()) MarketSearchApi.storageSettings.save(this)
    }

    companion object {
        private val serialVersionUID: Long = StringHash.Get("DataMarketSearchSettings_v3")
    }

}
