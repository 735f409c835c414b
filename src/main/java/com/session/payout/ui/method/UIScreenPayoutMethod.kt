/*
 * Personal payout method screen. It passes no store id, the personal payout options API and a
 * false flag to the base screen. It finds the currency entry directly among the cache's top-level
 * "items".
 */
package com.session.payout.ui.method

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int

@SuppressLint("ViewConstructor")
class UIScreenPayoutMethod(
        context: Context,
        private val currencyId: Int,
        callback: ((DataResultDynamic.DataItemDynamic) -> Boolean)? = null) :
        UIBaseScreenPayoutMethod(context, null, currencyId, getApi().payoutApi.payoutOptions, false, callback) {

    override fun findCurrency(cache: DataResultDynamic): DataResultDynamic? {
        // Returns the first entry under "items" whose currencyId matches; when nothing matches,
        // searchItem's null result is passed through.
        return cache.searchItem("items", object : DataResultDynamic.ItemFilter {
            override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                return obj.int("currencyId") == currencyId
            }
        })
    }

    /**
     * This route has no store id, unlike the business route, and is keyed by currency only.
     */
    override fun getInAppUrl(): String = "/payout/${currencyId}"
}
