/*
 * Declares the market endpoints as lazily built request objects, each created once on first access
 * and then reused, plus helpers that build the argument arrays they take. Each request has a path
 * and sometimes a JSON body with positional placeholders (%0, %1, …) that match the order of the
 * helper arrays. The history and store-list requests page with limit/offset, and the category tree
 * request can create the root category through createCategory.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.json
import com.session.core.interfaces.IMarketApi
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import java.util.ArrayList

class MarketApi : IMarketApi {

    //MARKET
    override val postMarketStoreSettings: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketStoreSettingsV2",
            "market/store/settings?version=v2",
            null,
            true,
            EMethod.Post,
            "%0"
        )
    }

    /**
     * Wraps the body in a one-element array so it fills the %0 body placeholder of
     * postMarketStoreSettings, with subscribe_list holding a single entry with id and
     * is_subscribe.
     */
    override fun getArgsForMarketStoreSettingsV2(id: Int, isSubscribe: Boolean): Array<Any?> =
        arrayOf<Any?>(
            json().array("subscribe_list").add().set("id", id).set("is_subscribe", isSubscribe)
                .toString()
        )

    /**
     * Unlike the overload above, this returns the bare JSON string, so the caller must wrap it
     * before passing it as the %0 argument.
     */
    override fun getArgsForMarketStoreSettingsV2(list: ArrayList<JSONObject>): String =
        json().array("subscribe_list").addAll(list).toString()

    /**
     * Only index 1 feeds the body, while the path has no placeholder.
     */
    override val createGoods: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalCreateGoods",
            "market/goods",
            null,
            false,
            EMethod.Post,
            "%1"
        )
    }

    override val visibilities: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalGoodsVisibilities",
            "market/goods/availableStatus",
            null,
            true
        )
    }

    override val getGoods: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalGetGoods",
            "market/goods/%0",
            1,
            true
        )
    }

    /**
     * Argument 0 is the goods id in the path and argument 1 is the body.
     */
    override val updateGoods: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalUpdateGoods",
            "market/goods/%0",
            null,
            false,
            EMethod.Put,
            "%1"
        )
    }

    /**
     * Arguments fill currency, converted currency and store id in that order.
     */
    override val balances: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestBusinessWalletBalances",
            "market/personal-store/balances?currency_id=%0&converted_balance_currency_id=%1&store_id=%2",
            3,
            true
        )
    }

    /**
     * Pages of 10, with object_id as the item id field and data as the list field.
     */
    override val historyAll: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalHistoryAll",
            "market/personal-store/history?dateFrom=%0&dateTo=%1",
            2,
            needSave = false,
            listColbaser = LimitOffsetListColbaser(limit = 10)
        ).apply {
            idFieldName = "object_id"
            // Saving happens only for the unfiltered history: args (null, null) gives true, while
            // a dateFrom with a null dateTo gives false. getOrNull also treats missing trailing
            // args as null.
            functionIsNeedSave = { it.getOrNull(0) == null && it.getOrNull(1) == null }
            setArrayName("data", false)
        }
    }

    /**
     * Order matches the %0, %1 and %2 placeholders of getCustomersByOrder, so orderId goes into
     * the path and the two flags go into the query.
     */
    override fun ArgsGetCustomersByOrder(
        orderId: Int,
        isFriendsOnly: Boolean?,
        withCount: Boolean
    ): Array<Any?> =
        arrayOf<Any?>(orderId, isFriendsOnly, withCount)


    override val historyDetails: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalHistoryDetails",
            "market/personal-store/history/%0?includeRewards=1&dateFrom=%1&dateTo=%2",
            1,
            needSave = false,
            listColbaser = LimitOffsetListColbaser(limit = 10)
        ).apply {
            idFieldName = "object_id"
            // Dates sit at indices 1 and 2 here because index 0 is the object id in the path.
            functionIsNeedSave = { it.getOrNull(1) == null && it.getOrNull(2) == null }
            setArrayName("data", false)
        }
    }

    override val history: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalHistory",
            "market/personal-store/%0/history?currency_id=%1&dateFrom=%2&dateTo=%3",
            2,
            needSave = false,
            listColbaser = LimitOffsetListColbaser(limit = 10)
        ).apply {
            idFieldName = "object_id"
            // Dates are at indices 2 and 3 because the store id and currency take 0 and 1.
            functionIsNeedSave = { it.getOrNull(2) == null && it.getOrNull(3) == null }
            setArrayName("data", false)
        }
    }

    /**
     * Argument 0 goes into the path and 1 to 3 into the body as to_store, currency_id and amount.
     */
    override val transfer: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestBusinessWalletTransfer",
            "market/personal-store/%0/transfer",
            null,
            false,
            EMethod.Post,
            json().set("to_store", "%1").set("currency_id", "%2").set("amount", "%3")
        )
    }

    /**
     * Order must stay storeId, toStore, currencyId, amount to line up with %0 to %3 of transfer.
     */
    override fun transferArgs(
        storeId: Int,
        toStore: Int,
        currencyId: Int,
        amount: Double
    ): Array<Any?> =
        arrayOf<Any?>(storeId, toStore, currencyId, amount)

    override val deleteCategory: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalDeleteCategory",
            "market/showcase-tree/%0",
            null,
            false,
            EMethod.Delete
        )
    }

    /**
     * The single value fills the supportCheckIn query placeholder of getStoreList.
     */
    override fun ArgsGetStoreList(supportCheckIn: Boolean?): Array<Any?> =
        arrayOf<Any?>(supportCheckIn)

    override val getStoreList: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketStore",
            "market/store?supportCheckIn=%0",
            1,
            true,
            listColbaser = LimitOffsetListColbaser(limit = 16)
        )
    }

    override val getCustomersByOrder: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketGetCustomersByOrder",
            "market/store-customers/order/%0?is_friends_only=%1&with_count=%2",
            3,
            true,
            listColbaser = LimitOffsetListColbaser(limit = 10)
        ).apply {
            setArrayName("list", false)
        }
    }

    override val getStore: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketGetStore",
            "market/store/%0",
            1,
            true
        )
    }

    override val getStoreProfile: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketGetStoreProfile",
            "market/store/%0/profile",
            1,
            true
        )
    }
    override val popularGoods: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestPopularGoods",
            "market/%0/popular-goods",
            1,
            true
        ).apply {
            has404fix = true
        }
    }

    override val marketShowcaseCategories: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketShowcaseCategories",
            "market/%0/showcase-tree?good_statuses[]=1",
            1,
            true
        ).apply {
            has404fix = true
        }
    }

    /**
     * Passing this lets the fallback call createCategory on this same instance when the tree
     * request returns 404.
     */
    override val marketShowcaseCategoriesTree: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketShowcaseCategoriesTree",
            "market/%0/showcase-tree?tree_only=true",
            1,
            true,
            listColbaser = MarketShowcaseCategoriesTreeFallback(this)
        ).apply {
            has404fix = true
        }
    }

    /**
     * Builds a new string on each read, but only the two lazy initializers below read it.
     * Placeholders start at %2 because %0 and %1 are left for the store and category ids in the
     * edit path.
     */
    private val categoryContainer: String
        get() = JsonBuilder.create().set("name", "%2").set("type", "%3").set("parent", "%4")
            .set("color", "%5").set("order", "%6").set("photo", "%7").toString()
    /**
     * The path uses only %0, so argument 1 is ignored here. The fallback passes null there for
     * that reason.
     */
    override val createCategory: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalCreateCategory",
            "market/%0/showcase-tree",
            null,
            false,
            EMethod.Post,
            categoryContainer
        )
    }

    /**
     * Shares the body layout with createCategory, with %1 as the category id in the path.
     */
    override val editCategory: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalEditCategory",
            "market/%0/showcase-tree/%1",
            null,
            false,
            EMethod.Post,
            categoryContainer
        )
    }

}
