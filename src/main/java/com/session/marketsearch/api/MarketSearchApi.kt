/*
 * Holds the settings storage for market search. It is created on first access under a fixed id and
 * reused after that.
 */
package com.session.marketsearch.api

import com.session.marketsearch.ui.DataMarketSearchSettings
import com.garraria.EventsUtils
import com.garraria.setting.SettingHelper

object MarketSearchApi {

    internal val storageSettings: SettingHelper.Storage<DataMarketSearchSettings> by lazy {
        SettingHelper.Storage.Create<DataMarketSearchSettings>(EventsUtils.Id("StorageMarketSearchSettings_v2"))
    }

}
