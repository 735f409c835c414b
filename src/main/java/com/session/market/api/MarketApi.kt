/*
 * Declares the market's server requests as lazily built request objects and turns cached showcase
 * responses into flat lists for a list view. The two list builders read a request's cached data
 * for the given arguments, whose first element must be the market id. They copy each item, tag it
 * with a subtype, the market id and a running counter, and insert DataItemSpace entries where the
 * item type changes. The delivery-cost body is read from the BasketHelper of a market when
 * getPostDeliveryCostArgs is called, so it reflects the basket at that moment.
 */
package com.session.market.api

import com.session.core.AppConst
import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.extensions.json
import com.session.core.interfaces.IMarketRequests
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCounters
import com.session.market.BasketHelper
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONArray
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.getLastErrorStringForDomain

object MarketApi : IMarketRequests {


    val marketShowcase : SimpleRequestDynamic by lazy {
        // Two arguments fill %0 and %1 in the URL, and results are paged by limit and offset, 100
        // at a time.
        SimpleRequestDynamic("RequestMarketShowcase", "market/%0/showcase?recommended=%1", 2, true, listColbaser = LimitOffsetListColbaser(limit = 100)).apply {
            has404fix = true
        }
    }


    override val marketShowcaseV2 : SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestMarketShowcaseV2", "market/%0/showcase-tree?view=extra-plain&node=%1", 2, true).apply {
            has404fix = true
            has403fix = true
        }
    }


    override val orders : SimpleRequestDynamic by lazy {
        // The status filter is fixed in the URL, so only %0 comes from the single argument, and
        // pages hold 10 orders; the request is also registered with the counters under
        // "change_order_status_count".
        SimpleRequestDynamic("RequestMarketOrders", "market/%0/orders?statuses=2,100" , 1, true, listColbaser = LimitOffsetListColbaser(limit = 10)).apply {
            has403fix = true
            getCounters().setupNewDataFinder(this, "change_order_status_count")
        }
    }


    /**
     * Does nothing when getGoods already has a cache for data.id; otherwise it stores a new result
     * whose "items" array holds this one item's body.
     */
    fun tryAddGoodsToMemoryCache(store : DataResultDynamic?, data : DataResultDynamic.DataItemDynamic) {
        if (!getApi().marketApi.getGoods.hasCache(data.id)) {
            getApi().marketApi.getGoods.getCacheStorage(data.id).saveWithoutStoring(
                DataResultDynamic().apply {
                    val items = JSONArray().apply {
                        // This sets "store" on the caller's item itself, not on a copy, before its
                        // body is put into the array.
                        data.setDynamic(store, "store")
                        put(data.bodyJson)
                    }
                    setJSONArray(items, "items")
                }
            )
        }
    }

    val postDeliveryCost : SimpleRequestDynamic by lazy {
        // A POST whose body is the "%0" placeholder, filled from the single string argument that
        // getPostDeliveryCostArgs returns.
        SimpleRequestDynamic("RequestMarketDeliveryCost", "market/delivery-cost", 1, false, EMethod.Post,  "%0", LimitOffsetListColbaser(limit = 20))
    }


    /**
     * Country and city are written even when null, and "products" gets one entry per basket item
     * with its goods id, quantity and payment currency.
     */
    private fun getPostDeliveryCostContainer(marketId : Int, countryId : Int?, cityId : Int?) : String {

        return json().apply {
            set("country", countryId)
            set("city", cityId)
            array("products")
            val bh = BasketHelper.instance(marketId)
            for (item in bh.itemList) {
                add()
                        .set("goods", item.productId)
                        .set("quantity", item.count)
                        .set("payment_by", item.custom_currency)
                        .back()
            }
        }.toString()
    }


    fun getPostDeliveryCostArgs(marketId : Int, countryId : Int?, cityId : Int?) : Array<Any> {
        // Wraps the JSON text as the only argument, matching the one "%0" placeholder of
        // postDeliveryCost.
        return arrayOf(getPostDeliveryCostContainer(marketId, countryId, cityId))
    }

    fun createGoodsList(request : SimpleRequestDynamic, it: Array<Any?>, showNoData : Boolean): ArrayList<Any> {
       return  ArrayList<Any>().apply {

           // The first argument must be an Int market id; a missing or non-Int value makes this
           // cast throw.
           val marketId = it.getOrNull(0) as Int

           // With no cached data the list stays empty, and only the no-data check below can add to
           // it.
           request.getCacheData(*it)?.also { cacheData ->
               var counter = 1

               var lastType = ""

               cacheData.itterate("items") {
                   item, _ ->

                   item.copy().also {
                       // The id comes from container.id, then from id, then 0.
                       it.id =  (it.getInteger(null, "container", "id") ?: it.getInteger(0, "id"))

                       // A missing type counts as goods; unknown types add nothing but still
                       // update lastType, so they affect the next spacer.
                       val type = it.getString(null, "type") ?: "goods"
                       when(type) {


                           "header" -> {

                               // a spacer separates a header only from preceding goods
                               if (!lastType.isBlank() && lastType == "goods") {
                                   add(DataItemSpace(RealSizes.intSize5))
                               }

                               it.setInteger(marketId, "marketId")
                               it.subtype = "SubtypeCategoryRequestMarketShowcaseV2"
                               it.setInteger(counter, "counter")
                               it.setIsHeader(true)
                               add(it)
                               // Counters restart after each header, so folders and goods are
                               // numbered within their section.
                               counter = 1
                           }


                           "folder" -> {

                               if (!lastType.isBlank() && lastType == "goods") {
                                   add(DataItemSpace(RealSizes.intSize5))
                               }

                               it.setInteger(marketId, "marketId")
                               it.subtype = "SubtypeFolderRequestMarketShowcaseV2"
                               it.setInteger(counter, "counter")
                               it.setItemOffset(AppConst.GridPadding1)
                               counter++
                               add(it)
                           }


                           "goods" -> {

                               // Goods get a spacer after any other non-blank type, such as after
                               // a folder, but never before the first item.
                               if (!lastType.isBlank() && lastType != type) {
                                   add(DataItemSpace(RealSizes.intSize5))
                               }

                               // goods are shown from their nested container
                               var item = it.getItem("", null, "container")
                               item.subtype = "SubtypeGoodsRequestMarketShowcaseV2"
                               item.setInteger(it.getInteger(null, "sort"), "sort")
                               item.setInteger(marketId, "marketId")
                               item.id = it.id

                               item.setInteger(counter, "counter")
                               counter++

                               item.setItemOffset(AppConst.GridPadding1)

                               add(item)
                           }


                           else -> {}
                       }
                       lastType = type
                   }

                   false
               }
           }

           // The fallback is added only when showNoData is set, nothing was added and a cache
           // exists; it shows the last domain error or the "no_data" text.
           if (showNoData && this.size == 0 && request.hasCache(*it)) {
               clear()
               add(DataItemNoDataFix(request.getLastErrorStringForDomain(*it) ?: getStr("no_data")))
           }
        }
    }


    /**
     * Unlike createGoodsList, every item is handled as goods whatever its type, and headers and
     * folders get no special treatment.
     */
    fun createPopularGoodsList(request : SimpleRequestDynamic, it: Array<Any>): ArrayList<Any> {
        return  ArrayList<Any>().apply {

            val marketId = it.getOrNull(0) as Int

            request.getCacheData(*it)?.also { cacheData ->

                var counter = 1

                var lastType = ""

                cacheData.itterate("items") {
                    item, _ ->

                    item.copy().also { d ->
                        d.id =  (d.getInteger(null, "container", "id") ?: d.getInteger(0, "id"))

                        val type = d.getString(null, "type") ?: "goods"
                        when(type) {

                            else -> {

                                // Because lastType starts empty, the first item gets a spacer
                                // unless its type is empty.
                                if (lastType != type) {
                                    add(DataItemSpace(RealSizes.intSize5))
                                }

                                d.subtype = "SubtypeGoodsRequestMarketShowcaseV2"
                                // Cost falls back to price when the item has no cost.
                                d.setDouble(d.getDouble(null, "cost") ?: d.getDouble(null, "price"), "cost")
                                d.setInteger(d.getInteger(null, "sort"), "sort")
                                d.setInteger(marketId, "marketId")
                                d.id = d.id
                                d.setInteger(counter, "counter")
                                counter++
                                d.setItemOffset(AppConst.GridPadding1)
                                add(d)
                            }


                        }
                        lastType = type
                    }

                    false
                }
            }
        }
    }

}
