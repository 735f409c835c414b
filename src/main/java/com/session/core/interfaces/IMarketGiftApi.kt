/*
 * Declares personal-store gift requests, one list read and single-gift get, post and put, together
 * with one argument builder shared by the post and put forms.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic

/**
 * Маркет Подарки API ()
 */
interface IMarketGiftApi {

    /**
     * storeId is required while giftId is nullable; result is passed as a DataResultDynamic.
     */
    fun argsPostPutMarketPersonalStoreGift(storeId: Int, giftId: Int?, result: DataResultDynamic): Array<Any?>

    /**
     * /market/personal/store/{store_id}/gift/{gift_id}
     */
    val getMarketPersonalStoreGift: SimpleRequestDynamic

    /**
     * /market/personal/store/{store_id}/{gift_id}
     */
    val postMarketPersonalStoreGift: SimpleRequestDynamic

    /**
     * /market/personal/store/{store_id}/{gift_id}
     */
    val putMarketPersonalStoreGift: SimpleRequestDynamic

    /**
     * /market/personal/store/{store_id}/gift
     */
    val getMarketPersonalStoreGifts: SimpleRequestDynamic
}
