/*
 * Declares the store gift and gift-spend requests of IMarketGiftsApi, each built lazily on first
 * use and then reused. Several leave constructor parameters unset and rely on their defaults.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMarketGiftsApi
import com.garraria.updater.EMethod

public class MarketGiftsApi: IMarketGiftsApi {

    override val getMarketStoreGifts: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MarketGiftsApi_GetMarketStoreGifts",
            url = "market/store/%0/gifts",
            domain = 1,
            needSave = true,
            method = EMethod.Get,
        )
    }

    /**
     * Has the same url as getGiftsSpend but is sent as a post. Both set needSave = false, unlike
     * every other request here.
     */
    override val postGiftsSpend: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MarketGiftsApi_PostGiftsSpend",
            url = "gifts/spend?url=%0",
            domain = 1,
            needSave = false,
            method = EMethod.Post,
        )
    }

    override val getGiftsSpend: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MarketGiftsApi_GetGiftsSpend",
            url = "gifts/spend?url=%0",
            domain = 1,
            needSave = false,
        )
    }

    /**
     * Has two slots, %0 in the path and %1 as the delivery_cost_id query value. No method is set,
     * so the default applies.
     */
    override val getGifts: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MarketGiftsApi_GetGifts",
            url = "gifts/%0?delivery_cost_id=%1",
            domain = 2,
            needSave = true,
        )
    }
}
