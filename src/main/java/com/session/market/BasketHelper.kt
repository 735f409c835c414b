/*
 * Keeps one shopping basket per market id, stored through a SettingStorageCache entry keyed by
 * that id, and reports each local change to the server through RequestMarketBasketSync. instance()
 * caches helpers in a SparseArray, so repeated calls with the same id share one object and one
 * stored basket. Only the item list and needResync are serialized; totals, wallet data, pay dates
 * and messages are transient and arrive together through setSum. Put, Pop and Delete set sum to
 * null to mark the total stale, and they adjust the wallet's "basket_use" so that
 * CanPutCustomCurrency can compare a price with amount minus locked_funds minus basket_use.
 */
package com.session.market

import android.util.SparseArray
import com.session.core.extensions.sendCustomTrackingAction
import com.session.market.api.RequestMarketBasketSync
import com.session.market.data.DataBasketNewItem
import com.session.market.data.DataItemBasketMessage
import com.garraria.StringHash
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.SettingStorageCache
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean

class BasketHelper private constructor(val marketId: Int) {
    companion object {
        /**
         * Helpers per market id, filled on demand by instance().
         */
        private val helpers by lazy { SparseArray<BasketHelper>() }
        private val storage by lazy {
            // The lambda builds an empty DataBasketNewItems for the storage cache.
            SettingStorageCache<Int, DataBasketNewItems>("BasketHelperItems_v2") { DataBasketNewItems() }
        }

        /**
         * Returns the cached helper for this market, or creates one and registers it so that later
         * calls reuse it.
         */
        fun instance(marketId: Int): BasketHelper {
            return helpers[marketId] ?: BasketHelper(marketId).also {
                helpers.append(marketId, it)
            }
        }
    }

    class DataBasketNewItems : Serializable {
        companion object {
            private val serialVersionUID = StringHash.Get("DataBasketNewItems_v2")
        }

        var items: ArrayList<DataBasketNewItem> = ArrayList()
        @Transient
        var sum: Double? = null
        @Transient
        var cvsum: Double? = null
        @Transient
        var payDates: List<String>? = null
        @Transient
        var walletCV: DataResultDynamic? = null
        @Transient
        var walletBonus: List<DataResultDynamic.DataItemDynamic>? = null
        @Transient
        var messages: List<DataItemBasketMessage>? = null
        /**
         * Not transient, so a pending resync flag survives a reload; setSum clears it.
         */
        var needResync: Boolean = false
    }

    /**
     * Storage entry for this market, looked up on first use.
     */
    private val items by lazy { storage.getStorage(marketId) }

    /**
     * Every accessor first stores a fresh DataBasketNewItems when get() returns null. The live
     * list is returned, so edits by callers change the stored basket in memory but reach storage
     * only at the next save.
     */
    val itemList: ArrayList<DataBasketNewItem> get() {
        if (items.get() == null)
            items.save(DataBasketNewItems(), true, false)
        return items.get().items
    }

    val messages: List<DataItemBasketMessage>? get() {
        if (items.get() == null)
            items.save(DataBasketNewItems(), true, false)
        return items.get().messages
    }

    /**
     * Joins the texts of messages whose type is "error" with newlines: two errors "A" and "B" give
     * "A\nB". The early return inside also yields null when no message has that type, and a null
     * messages list yields null.
     */
    val error: String? get() {
        val banerror = messages?.filter {
            it.type == "error"
        }?.also {
            if(it.isEmpty()) return null
        }?.joinToString("\n") { it.text }
        val error = banerror
        return error
    }

    /**
     * The setter saves immediately, so setting sum also persists any pending list edits.
     */
    var sum: Double?
        get() {
            if (items.get() == null)
                items.save(DataBasketNewItems(), true, false)
            return items.get().sum
        }
        set(value) {
            if (items.get() == null)
                items.save(DataBasketNewItems(), true, false)
            items.get().sum = value
            items.save()
        }

    val cvSum: Double? get() {
        if (items.get() == null)
            items.save(DataBasketNewItems(), true, false)
        return items.get().cvsum
    }

    val payDates: List<String>? get() {
        if (items.get() == null)
            items.save(DataBasketNewItems(), true, false)
        return items.get().payDates
    }

    val walletCV: DataResultDynamic? get() {
        if (items.get() == null)
            items.save(DataBasketNewItems(), true, false)
        val ret = items.get().walletCV
        return ret
    }

    fun getWalletBonus(): List<DataResultDynamic.DataItemDynamic>? {
        if (items.get() == null)
            items.save(DataBasketNewItems(), true, false)
        val ret = items.get().walletBonus
        return ret
    }

    /**
     * The id of the storage entry, converted to Int.
     */
    fun ID(): Int {
        return items.id.toInt()
    }

    var isNeedResync: Boolean
        get() {
            if (items.get() == null)
                items.save(DataBasketNewItems(), true, false)
            val ret = items.get().needResync
            return ret
        }
        set(value) {
            if (items.get() == null)
                items.save(DataBasketNewItems(), true, false)
            items.get().needResync = value
            items.save()
        }

    /**
     * With no wallet data the answer is false. If the basket already holds a custom-currency item
     * for this product, that item's price and limit decide; otherwise the showcase "price_cv"
     * does. Example: amount 100, locked_funds 20, basket_use 50 gives 30 available, so a price of
     * 30 passes and 30.01 fails.
     */
    fun CanPutCustomCurrency(data: DataResultDynamic.DataItemDynamic): Boolean {
        val walletcv = walletCV?:return false

        val id = data.getInteger(0, "id")
        for (item in itemList) {
            // A null id skips every item, so the decision falls through to the price_cv check.
            if (id == null || item.productId != id || !item.isCustomCurrency)
                continue

            // An item that is already present with a sale limit of 1 or less cannot be added
            // again.
            if (item.count > 0 && item.quantity_limit_for_sale <= 1)
                return false

            // Prices under 0.01 count as not purchasable.
            if (item.custom_price < 0.01)
                return false

            val available = walletcv.getDouble(0.0, "amount") - walletcv.getDouble(0.0, "locked_funds") - walletcv.getDouble(0.0, "basket_use")
            return item.custom_price <= available
        }

        data.getDouble(0.0, "price_cv").let {
            if (it < 0.01)
                return false

            val available = walletcv.getDouble(0.0, "amount") - walletcv.getDouble(0.0, "locked_funds") - walletcv.getDouble(0.0, "basket_use")
            return it <= available.toDouble()
        }
    }

    /**
     * Same checks as above, but only for a custom-currency item already in the basket; any other
     * product gives false.
     */
    fun CanPutCustomCurrency(productId: Int): Boolean {
        val walletcv = walletCV?:return false

        for (item in itemList) {
            if (item.productId != productId || !item.isCustomCurrency)
                continue

            if (item.count > 0 && item.quantity_limit_for_sale <= 1)
                return false

            if (item.custom_price < 0.01)
                return false

            val available = walletcv.getDouble(0.0, "amount") - walletcv.getDouble(0.0, "locked_funds") - walletcv.getDouble(0.0, "basket_use")
            return item.custom_price <= available
        }

        return false
    }

    /**
     * Refreshes each basket item from the entry in "items" with the same id. changes is set inside
     * the callback, and storage is saved only when at least one item matched.
     */
    fun Actual(actual: DataResultDynamic) {
        var changes = AtomicBoolean(false)
        val basket = itemList
        for (i in 0 until basket.size) {
            val item = basket[i]
            actual.itterate("items") { obj, _ ->
                if(item.productId == obj.getInteger(0, "id")) {
                    item.setFromShowcase(obj, this)
                    changes.set(true)
                }
                false
            }
        }

        if (changes.get()) {
            items.save(items.get(), false, false)
        }
    }

    /**
     * Matches on goods.id and the exact custom_currency string, then updates the match or appends
     * a new item; the result is true on both paths. Nothing is saved or sent here.
     */
    fun ActualAfterSync(actual: DataResultDynamic.DataItemDynamic): Boolean {
        val id = actual.getInteger(0, "goods", "id")
        val custom_currency = actual.getString(null,"custom_currency")
        val quantity = actual.getInteger(0, "quantity")

        var find =
            itemList.firstOrNull { id != null && it.productId == id && it.custom_currency == custom_currency }

        return if (find != null) {
            find.setFromBasket(actual, this)
            true
        } else {// not in the basket yet
            find = DataBasketNewItem(id, quantity).apply {
                setFromBasket(actual, this@BasketHelper)
            }
            itemList.add(find)
            true
        }
    }

    /**
     * Removes the first item that matches the product and the currency kind, releases its
     * custom_price times count from basket_use (price 5, count 3 gives minus 15) and sends count
     * 0. With no match it returns null and sends nothing.
     */
    fun Delete(productId: Int, custom_currency: Boolean): DataBasketNewItem? {
        var removedItem: DataBasketNewItem? = null
        for (item in itemList) {
            if (item.productId == productId && custom_currency == item.isCustomCurrency) {
                (items.get() as DataBasketNewItems).items.remove(item)
                removedItem = item
                walletCV?.let { it.setDouble(it.getDouble(0.0, "basket_use") - item.custom_price * item.count, "basket_use") }
                // Marks the total stale and, through the setter, saves the removal.
                sum = null
                break
            }
        }

        removedItem?.also {
            RequestMarketBasketSync.Send(
                *RequestMarketBasketSync.ArgsChange(
                    marketId,
                    it.productId,
                    0,
                    it.custom_currency
                )
            )
        }

        return removedItem
    }

    /**
     * Reports an add to cart with the market, the product and the new count.
     */
    private fun sendAddToBasketTracking(marketId: Int, item: DataBasketNewItem) {
        sendCustomTrackingAction(
            "af_add_to_cart", "basket", "add",
            hashMapOf(
                "market_id" to marketId.toString(),
                "product_id" to item.productId.toString(),
                "count" to item.count.toString()
            )
        )
    }

    /**
     * Matches by custom_currency string. The limit comes from the showcase data and defaults to
     * Int.MAX_VALUE when absent. An item that is already present with a limit of 1 or less is
     * returned unchanged, with no sync and no tracking.
     */
    fun Put(data: DataResultDynamic.DataItemDynamic, custom_currency: String?): DataBasketNewItem {
        val id = data.getInteger(0, "id")

        for (item in itemList) {
            if (id != null && item.productId == id && custom_currency == item.custom_currency) {
                if(item.count > 0) {
                    val max = data.getInteger(Int.MAX_VALUE, "quantity_limit_for_sale")
                    if (max <= 1)
                        return item
                }

                // Each added unit reserves one custom_price in basket_use.
                item.count++

                walletCV?.let { it.setDouble(it.getDouble(0.0, "basket_use") + item.custom_price, "basket_use") }

                sum = null

                // Sends the new absolute count, not a delta.
                RequestMarketBasketSync.Send(
                    *RequestMarketBasketSync.ArgsChange(
                        marketId,
                        item.productId,
                        item.count,
                        item.custom_currency
                    )
                )

                sendAddToBasketTracking(marketId, item)

                return item
            }
        }

        // New item with count 1. custom_currency is set before setFromShowcase, and the price is
        // reserved after it, because setFromShowcase fills custom_price.
        DataBasketNewItem(id, 1).let {
            x -> x.custom_currency = custom_currency
            x.setFromShowcase(data, this)
            walletCV?.let { it.setDouble(it.getDouble(0.0, "basket_use") + x.custom_price, "basket_use") }
            itemList.add(x)
            // Setting sum to null also saves the list with the new item.
            sum = null
            RequestMarketBasketSync.Send(
                *RequestMarketBasketSync.ArgsChange(marketId, x.productId, x.count, x.custom_currency)
            )

            sendAddToBasketTracking(marketId, x)

            return x
        }
    }

    /**
     * Only increments an item already in the basket and uses that item's stored limit. Returns
     * null when the product is absent.
     */
    fun Put(productId: Int, custom_currency: Boolean): DataBasketNewItem? {
        for (item in itemList) {
            if (item.productId == productId && custom_currency == item.isCustomCurrency) {
                if(item.count > 0 && item.quantity_limit_for_sale <= 1)
                    return item

                item.count++

                walletCV?.let { it.setDouble(it.getDouble(0.0, "basket_use") + item.custom_price, "basket_use") }

                sum = null

                RequestMarketBasketSync.Send(
                    *RequestMarketBasketSync.ArgsChange(marketId, item.productId, item.count, item.custom_currency)
                )

                sendAddToBasketTracking(marketId, item)

                return item
            }
        }

        return null
    }

    /**
     * Takes one unit from the first match and removes the item once its count reaches 0 or less.
     * It releases one custom_price and sends the resulting count, which is 0 when the last unit is
     * gone.
     */
    fun Pop(productId: Int, custom_currency: Boolean): DataBasketNewItem? {
        var popedItem: DataBasketNewItem? = null
        for (item in itemList) {
            if (item.productId == productId && custom_currency == item.isCustomCurrency) {
                popedItem = item
                item.count--

                if(item.count <= 0)
                    (items.get() as DataBasketNewItems).items.remove(item)

                walletCV?.let { it.setDouble(it.getDouble(0.0, "basket_use") - item.custom_price, "basket_use") }

                sum = null
                break
            }
        }

        // With no match, nothing is sent.
        if(popedItem == null)
            return null

        popedItem.also {
            RequestMarketBasketSync.Send(
                *RequestMarketBasketSync.ArgsChange(
                    marketId,
                    it.productId,
                    it.count,
                    it.custom_currency
                )
            )
        }

        return popedItem
    }

    /**
     * Returns 0 for a null productId or when no item matches.
     */
    fun GetCount(productId: Int?, custom_currency: Boolean): Int {
        for (item in itemList) {
            if (productId != null && item.productId == productId && custom_currency == item.isCustomCurrency) {
                return item.count
            }
        }
        return 0
    }

    /**
     * Empties the list, saves it through the sum setter and asks the server to delete this
     * market's basket; basket_use is left as it is.
     */
    fun Clean() {
        itemList.clear()
        sum = null

        RequestMarketBasketSync.Send(*RequestMarketBasketSync.ArgsDelete(marketId))
    }

    /**
     * Applies server totals, wallet, messages and pay dates in one step, clears needResync, then
     * saves; the transient values live only in memory.
     */
    fun setSum(sum: Double?, cvsum: Double?, walletCV: DataResultDynamic?, walletBonus: List<DataResultDynamic.DataItemDynamic>?, messages: List<DataItemBasketMessage>?, payDates: List<String>?) {
        if (items.get() == null)
            items.save(DataBasketNewItems(), true, false)
        items.get().sum = sum
        items.get().cvsum = cvsum
        items.get().walletCV = walletCV
        items.get().walletBonus = walletBonus
        items.get().messages = messages
        items.get().payDates = payDates
        items.get().needResync = false
        items.save()
    }
}
