/*
 * Reports Play purchases to the backend, consumes them, and tracks one analytics purchase event
 * from start to success. CheckPurchases takes the adapter from the active ComponentActivityBilling
 * and lets only one sync run at a time, guarded by an atomic flag. For each purchased item it
 * posts the token, product and order ids to the recharge API, and it consumes the purchase after a
 * successful reply or HTTP 423. StartPurchase builds activePurchase from a store item, and
 * EndPurchaseSuccess, called from the Play purchase callback, marks it successful, logs it and
 * clears it.
 */
package com.session.billing

import com.android.billingclient.api.Purchase
import com.session.core.api.requestProfile
import com.session.core.interfaces.IFabricHelper
import com.session.core.interfaces.IFabricPurchaseEvent
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request
import java.math.BigDecimal
import java.util.Currency
import java.util.concurrent.atomic.AtomicBoolean

object SessiaMarketHelper {
    private val hasPurchasesSync = AtomicBoolean(false)
    val requestSessiaMarketSuccess by lazy { EventsUtils.Id("RequestSessiaMarketSuccess") }
    val requestSessiaMarketFail by lazy { EventsUtils.Id("RequestSessiaMarketFail") }
    var activePurchase : IFabricPurchaseEvent? = null

    fun CheckPurchases() {
        val adapter= ComponentActivityBilling.getActiveComponent()?.adapter ?: return
        // Flips false to true; a call made while a sync is running returns here, and the flag is
        // only cleared by the second block handed to executeHttp.
        if(!hasPurchasesSync.compareAndSet(false,true))
            return
        ThreadHelper.executeHttp({
            // An uninitialized adapter is only told to initialize and nothing is queried; the
            // component's onBillingInitialized callback calls CheckPurchases again.
            if (!adapter.isInitialized()) {
                adapter.initializeIfNeed()
                return@executeHttp
            }
            for(purchase in adapter.queryPurchases()){
                // Pending or other states are neither sent nor consumed, so they show up again in
                // later checks.
                if(purchase.purchaseState != Purchase.PurchaseState.PURCHASED)
                    continue
                val json = JsonBuilder.create()
                json["purchaseToken"] = purchase.purchaseToken
                val skus = purchase.skus
                // Only the first SKU is sent, so a purchase with several products reports just
                // one.
                json["productId"] = skus.first()
                json["orderId"] = purchase.orderId
                val result = BillingApi.rechargeCards.SendInline(*Request.Args(json.toString()))
                if (result.isOk) {
                    Logger.send("InAppLog", json.toString(), "server: ok")

                    // Consuming only after the server accepted means a failed server call leaves
                    // the purchase in queryPurchases for the next check.
                    if (adapter.consume(purchase)) {
                        Helpers.get(IFabricHelper::class.java)?.onCustomEvent("Consume", mapOf("orderId" to purchase.orderId, "itemId" to skus.first()))
                        Logger.send("InAppLog", json.toString(), "play: consumed")
                        EventsUtils.Event(requestSessiaMarketSuccess)
                    } else
                        Logger.send("InAppLog", json.toString(), "play: not consumed")
                } else {
                    val data = result.data
                    // 423: the server has already registered this purchase, only consume it
                    if (data.code_raw == 423) {
                        Logger.send("InAppLog", json.toString(), "server: already has purchase (http423)")
                        if (adapter.consume(purchase)) {
                            Logger.send("InAppLog", json.toString(), "play: consumed after http423")
                        } else
                            Logger.send("InAppLog", json.toString(), "play: not consumed after http423")
                    } else {
                        // Any other code leaves the purchase unconsumed and raises the fail event.
                        Logger.send("InAppLog", json.toString(), "server: fail ${data.code_raw} ${data.toString() ?: ""}")
                        EventsUtils.Event(requestSessiaMarketFail)
                    }
                }
            }
        }) {
            hasPurchasesSync.set(false)
        }
    }

    /**
     * Does nothing unless StartPurchase left an event pending; a null order id still marks it
     * successful, just without the orderId attribute.
     */
    fun EndPurchaseSuccess(purchaseOrderId : String?){
        val purchase = activePurchase
        if(purchase != null) {
            if(purchaseOrderId!=null)
                purchase.putCustomAttribute("orderId", purchaseOrderId)
            purchase.putSuccess(true)
            Helpers.get(IFabricHelper::class.java)?.logPurchase(purchase)
            activePurchase = null
        }
    }

    fun StartPurchase(data: DataResultDynamic.DataItemDynamic){
        // Replaces any earlier pending event; without an IFabricHelper or a created event,
        // activePurchase becomes null.
        activePurchase =
            Helpers.get(IFabricHelper::class.java)?.let { helper ->
                helper.createPurchaseEvent()?.also {
                    it.putItemId(data.getString("","in_shop_id"))
                    // Item name is the amount with an "s" suffix, e.g. amount 100 gives "100s",
                    // and 0 when missing.
                    it.putItemName("${data.getInteger(0,"amount")}s")
                    it.putCustomAttribute("memberId",
                        requestProfile.cacheData?.member_id ?: "")
                    data.getDouble(null, "price_amount")?.let { p ->
                        it.putItemPrice(BigDecimal.valueOf(p.toDouble()))
                    }
                    var cur : Currency?
                    try{
                        // A missing (null) or unknown currency code makes getInstance throw; it is
                        // caught and the event goes without a currency.
                        cur = Currency.getInstance(data.getString(null, "currency"))
                    } catch(_: Throwable){
                        cur = null
                    }
                    cur?.let{ c ->
                        it.putCurrency(c)
                    }
                }
            }
    }
}
