/*
 * Merges server recharge cards with store prices. It fetches the recharge cards and the price
 * list, asks the store adapter for SKU details of each card's in_shop_id, and writes price,
 * amount, currency and discount into each card item. The basePrice field, set in the pricing pass
 * from the is_basic card, feeds the discount pass, so those passes must run in that order. The
 * price list values are then copied onto the card data, which is returned.
 */
package com.session.billing.api

import com.android.billingclient.api.SkuDetails
import com.session.billing.BillingApi
import com.session.billing.ComponentActivityBilling
import com.session.core.utils.InvokeHelper
import com.garraria.Logger
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class RequestPrice : Request<DataResultDynamic>(DataResultDynamic::class.java, "RequestPrice") {

    override fun sendSync(vararg args: Any?): DataResultDynamic? {
        // stage records how far the work got, so a logged error shows which step failed.
        var stage = 0
        val rcard = BillingApi.rechargeCards.SendInline()
        val plist = BillingApi.priceList.SendInline()

        // Both fetches must succeed and carry data; otherwise the method returns null.
        if (plist.isOk && rcard.isOk && plist.data != null && rcard.data != null) {
            try {
                // With no active billing component there is no store adapter, and the whole
                // request yields null.
                val adapter = ComponentActivityBilling.getActiveComponent()?.adapter ?: return null

                stage = 1
                val list = arrayListOf<String>()

                (rcard.data as DataResultDynamic).itterate("items") { it, _ ->
                    list.add(it.getString("", "in_shop_id"))
                    true
                }

                stage = 2
                var prices: List<SkuDetails>? = adapter.querySkuDetails(list)

                stage = 3

                // A null store answer gets one retry after initializeIfNeed and
                // Request.sleep(100), then a second retry after another sleep; if it is still
                // null, null is returned.
                if (prices == null) {
                    adapter.initializeIfNeed()
                    Request.sleep(100)
                    prices = adapter.querySkuDetails(list)
                }

                if (prices == null) {
                    stage = 4
                    Request.sleep(100)
                    prices = adapter.querySkuDetails(list)
                }

                if(prices !=null) {
                    InvokeHelper.Run(prices, InvokeHelper.RequestPrice)

                    stage = 5
                    // Reset on each call so a base price from an earlier call is not reused.
                    basePrice = 0.0

                    (rcard.data as DataResultDynamic).itterate("items") { it, _ ->
                        try {
                            val item = it.getString("", "in_shop_id")
                            var sku : SkuDetails ?= null

                            // The first SKU whose id matches the card's in_shop_id is used; a card
                            // with no match keeps its fields unchanged.
                            for (details in prices) {
                                if(details.sku == item) {
                                    sku = details

                                    break
                                }
                            }

                            if (sku != null) {
                                it.setString(sku!!.price, "price")
                                // priceAmountMicros is in millionths, so 4_990_000 becomes 4.99.
                                val cost = sku!!.priceAmountMicros/ 1_000_000.0
                                it.setDouble(cost, "price_amount")
                                it.setString(sku!!.priceCurrencyCode, "currency")

                                if (it.getBoolean(false, "is_basic")) {
                                    val amount = it.getInteger(0, "amount")

                                    // Unit price of the basic card: 4.99 for amount 100 gives
                                    // 0.0499. If several cards are basic, the last one wins.
                                    basePrice = cost/amount
                                }
                            }
                        } catch (e: Exception) {
                            // A failure on one item is printed, and the loop goes on to the next
                            // item.
                            e.printStackTrace()
                        }
                        true
                    }

                    stage = 6
                    (rcard.data as DataResultDynamic).itterate("items") { it, _ ->
                        if (!it.getBoolean(false, "is_basic")) {
                            val amount = it.getInteger(0, "amount")

                            // The discount is what the amount would cost at the base unit price
                            // minus the real price. Amount 500 at 0.0499 is 24.95, so a 19.99 card
                            // gets 4.96. Results of zero or less, as for every card when no basic
                            // card set basePrice, leave discount unset.
                            val discount =  amount*basePrice!! - it.getDouble(0.0, "price_amount")
                            if (discount>0)
                                it.setDouble(discount, "discount")
                        }

                        true
                    }
                } else return null

            } catch (e: Exception) {
                // The error is logged with its stage, and the price list merge below still runs.
                Logger.send("ErrorMarket", e, "stage = $stage")
            }

            // Each top-level key of the price list is written onto the card data as an integer,
            // using the value read with getInteger and a null default.
            val it = (plist.data as DataResultDynamic).bodyJson.keys()

            while (it.hasNext()) {
                val key = it.next()

                (rcard.data as DataResultDynamic).setInteger((plist.data as DataResultDynamic).getInteger(null, key), key)
            }

            return rcard.data as DataResultDynamic
        }

        return null
    }


    /**
     * Kept on the instance between the pricing pass and the discount pass of one call.
     */
    private var basePrice: Double? = 0.0

    override fun getCacheType() = 1
}
