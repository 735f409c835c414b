/*
 * A screen that lists a community's stores, loaded through the community profile request with the
 * community id as its argument. createList builds the list from the cached response, and tapping a
 * store opens the market at that position.
 */
package com.session.market.ui.stores

import android.content.Context

import com.session.core.AppConst
import com.session.core.api.RequestDynamic
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.session.market.MarketHelper
import com.garraria.updater.DataResultDynamic.DataItemDynamic

class UIScreenCommunityStores (context: Context, private val communityId: Int) : BaseUIScreenMarkets(context, api.communitiesApi.communityProfile, arrayOf(communityId)){

    override fun getInAppUrl(): String {
        return "/shop/community/$communityId"
    }

    @Suppress("UNCHECKED_CAST")
    override fun createList(args: Array<Any?>): ArrayList<Any> {
        // Only the cached response is read, and when there is none the list is empty.
        val result = (request as RequestDynamic).getCacheData(*args)
        // Stores come from store_list, keyed by id, and each one gets the grid padding as its
        // offset.
        return (result?.createList("id", "store_list", "SubtypeMarketRequestMarketShowcaseV2")?.also {
            it.forEach { store ->
                store.setItemOffset(AppConst.GridPadding1)
            }
        } as ArrayList<Any>?) ?: arrayListOf()
    }

    override fun onSelect(position: Int, data: DataItemDynamic) {
        MarketHelper.toMarket(context, position, 0, data)
    }
}
