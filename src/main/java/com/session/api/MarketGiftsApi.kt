package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMarketGiftsApi
import com.garraria.updater.EMethod

public class MarketGiftsApi: IMarketGiftsApi {

    override val getMarketStoreGifts: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            nameRequest = "MarketGiftsApi_GetMarketStoreGifts",
            path = "market/store/%0/gifts",
            args = 1,
            isSaveCurrentItemId = true,
            method = EMethod.Get,
        )
    }

    /**
     * Has the same path as getGiftsSpend and differs only in method. Both skip saving the current
     * item id, unlike the other requests here.
     */
    override val postGiftsSpend: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            nameRequest = "MarketGiftsApi_PostGiftsSpend",
            path = "gifts/spend?url=%0",
            args = 1,
            isSaveCurrentItemId = false,
            method = EMethod.Post,
        )
    }

    override val getGiftsSpend: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            nameRequest = "MarketGiftsApi_GetGiftsSpend",
            path = "gifts/spend?url=%0",
            args = 1,
            isSaveCurrentItemId = false,
        )
    }

    /**
     * %0 is the path segment after gifts/ and %1 is the delivery_cost_id query value. The method
     * is left at its default.
     */
    override val getGifts: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            nameRequest = "MarketGiftsApi_GetGifts",
            path = "gifts/%0?delivery_cost_id=%1",
            args = 2,
            isSaveCurrentItemId = true,
        )
    }
}
