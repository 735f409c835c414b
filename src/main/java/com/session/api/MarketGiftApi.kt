/*
 * Declares the personal-store gift requests of IMarketGiftApi, each created lazily once and
 * reused. The urls carry positional slots, %0 for the store and %1 for the gift, and the post and
 * put requests take their container from %2, which lines them up with the array that
 * argsPostPutMarketPersonalStoreGift builds.
 */
package com.session.api

import com.session.core.api.SimpleListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMarketGiftApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod

public class MarketGiftApi: IMarketGiftApi {

    override val getMarketPersonalStoreGifts: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MarketGiftApi_GetMarketPersonalStoreGifts",
            url = "market/personal-store/%0/gifts",
            domain = 1,
            needSave = true,
            method = EMethod.Get,
            container = null,
            listColbaser = SimpleListColbaser(),
        )
    }

    /**
     * Sets no method, container or listColbaser, so the constructor defaults apply; it shares its
     * name with the post and put requests below.
     */
    override val getMarketPersonalStoreGift: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MarketGiftApi_GetPostPutMarketPersonalStoreGift",
            url = "market/personal-store/%0/gifts/%1",
            domain = 2,
            needSave = true,
        )
    }

    override val postMarketPersonalStoreGift: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MarketGiftApi_GetPostPutMarketPersonalStoreGift",
            url = "market/personal-store/%0/gifts",
            domain = 2,
            needSave = true,
            method = EMethod.Post,
            container = "%2",
        )
    }

    override val putMarketPersonalStoreGift: SimpleRequestDynamic by lazy {

        SimpleRequestDynamic(
            name = "MarketGiftApi_GetPostPutMarketPersonalStoreGift",
            url = "market/personal-store/%0/gifts/%1",
            domain = 2,
            needSave = true,
            method = EMethod.Put,
            container = "%2",
        )
    }

    /**
     * Array positions match the url and container slots: storeId at 0 for %0, giftId at 1 for %1,
     * container at 2 for %2. giftId may be null, and the post url has no %1 slot that would use
     * it.
     */
    override fun argsPostPutMarketPersonalStoreGift(storeId: Int, giftId: Int?, container: DataResultDynamic): Array<Any?> {

        return arrayOf(
            storeId,
            giftId,
            container,
        )
    }
}
