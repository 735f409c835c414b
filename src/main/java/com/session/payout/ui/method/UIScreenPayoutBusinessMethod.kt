/*
 * Business-store variant of the payout method screen. It passes the store id, the store payout
 * options API and a true flag to the base screen. It also supplies the lookup that finds this
 * store's balance for the currency, and the in-app route.
 */
package com.session.payout.ui.method

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int

@SuppressLint("ViewConstructor")
class UIScreenPayoutBusinessMethod(
        context: Context,
        private val storeId: Int,
        private val currencyId: Int,
        callback: ((DataResultDynamic.DataItemDynamic) -> Boolean)? = null) :
        UIBaseScreenPayoutMethod(context, storeId, currencyId, getApi().personalStorePayoutApi.payoutOptions, true, callback) {
    override fun findCurrency(cache: DataResultDynamic): DataResultDynamic? {
        // Collects the items under "items" whose "id" equals storeId; more than one store entry
        // may match.
        cache.getItemsArray("id", null, false, "items", object : DataResultDynamic.ItemFilter {
            override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                return obj.int("id") == storeId
            }
        }).let {
            if (it.isNotEmpty()) {
                // Stores are checked in order, and the first balance whose currencyId matches is
                // returned straight out of findCurrency from inside the lambda.
                for (item in it) {
                    item.searchItem("balances", object : DataResultDynamic.ItemFilter {
                        override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
                            return obj.int("currencyId") == currencyId
                        }
                    })?.let { return@findCurrency it }
                }
            }
        }
        // Reached when no store matches or no matching store has a balance for this currency.
        return null
    }

    /**
     * For example, store 12 with currency 3 gives "/payout/business/12/3".
     */
    override fun getInAppUrl(): String = "/payout/business/${storeId}/${currencyId}"
}
