/*
 * Loads a market's sticker showcase in pages of 50, with args[0] as the market id. getList turns
 * the cached response into "items" rows. onSuccess writes the market id into each item and then
 * passes the data to that market's basket.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.market.BasketHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestMarketStickerShowcase : BaseRequestLimitOffsetDynamic() {
    private const val SubtypeItemStickers = "UIScreenMarketShowcaseItemStickers"

    val subtypeItemStickers: String
        get() = SubtypeItemStickers

    init {
        setArrayName("items", true)
    }

    /**
     * i1 is the start offset and i2 is the page size; for example, market 7 with i1=50 and i2=50
     * gives market/7/showcase?start=50&results=50.
     */
    override fun getUrl(i1: Int, i2: Int, vararg args: Any?): String = "${CoreConst.Domain()}market/${args[0]}/showcase?start=$i1&results=$i2"
    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get
    override fun getContainer(vararg args: Any?): Any? = null
    override val limit: Int
        get() = 50
    override fun getCacheType(): Int
        = 2

    override fun getList(vararg args: Any?): ArrayList<*> {
        val result = ArrayList<Any>()
        // With no cache the list stays empty, and the placeholder is added only when a cached
        // response has no items, so "not loaded" can be told apart from "loaded but empty".
        if(hasCache(args[0] as Int)) {
            result.addAll(
                (getCacheData(args[0] as Int)!!).createList(
                    "id", "items",
                    SubtypeItemStickers
                )
            )

            if (result.isEmpty())
                result.add(DataItemNoDataFix())
        }

        return result
    }

    override fun getDomainArgsCount(): Int = 1

    override fun onSuccess(result: Request.Response<DataResultDynamic>) {
        // The default handling runs first, and then each item is stamped with the market id under
        // "marketId" before the basket receives the data.
        super.onSuccess(result)
        result.data.itterate("items") { item, i ->
            item.setInteger(result.args[0] as Int, "marketId")
            return@itterate false
        }
        BasketHelper.instance(result.args[0] as Int).Actual(result.data)
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }
}
