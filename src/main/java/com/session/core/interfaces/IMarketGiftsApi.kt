package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

/**
 * Маркет Подарки API ()
 */
interface IMarketGiftsApi {

    /// market/gifts/get_gifts/
    val getGifts: SimpleRequestDynamic

    /// market/gifts/get_gifts_spend/
    val getGiftsSpend: SimpleRequestDynamic

    /// market/market_store_gifts/get_market_store_gifts/
    val getMarketStoreGifts: SimpleRequestDynamic

    /// market/gifts/post_gifts_spend/
    val postGiftsSpend: SimpleRequestDynamic
}
