/*
 * Registers the market module: it maps URL patterns to screen or runnable class names and acts as
 * the IMarketHelper that the rest of the app reaches through Helpers. The helper methods build
 * market screens, fetch a friends card for a store, and run picker dialogs that chain a store
 * list, then a product list, then the caller's callback. pickProduct and showMarketCategoryDialog
 * register their list visualizers before any dialog asks for those subtype strings. Requests run
 * in GlobalScope coroutines on the main dispatcher, so callbacks fire on the main thread after the
 * surrounding method has returned.
 */
package com.session.market

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.annotation.Keep

import com.session.core.AppType
import com.session.core.Urls
import com.session.core.getIntArg0
import com.session.core.api.SimpleRequestDynamic
import com.session.core.components.ICoreModuleLoader
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.showProgress
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IMarketRequests
import com.session.core.interfaces.getApi
import com.session.core.ui.shell.nav.INavShell
import com.session.core.utils.ResourceHelper
import com.session.market.api.MarketApi
import com.session.market.ui.UIItemMarketForSelector
import com.session.market.ui.UIItemMarketShowcaseForSelector
import com.session.market.ui.store.card.DataItemStoreCardFriends
import com.session.market.ui.store.card.UIScreenStoreCard
import com.session.market.ui.store.main.basket.UIPageStoreBasket2
import com.session.market.ui.store.main.orders.UIPageStoreOrders2
import com.session.market.ui.store.main.orders.UIScreenInvoiceUrl
import com.session.market.ui.store.main.orders.UIScreenStoreReceipt
import com.session.market.ui.store.main.showcase.UIPageStoreShowcaseDynamic2
import com.session.market.ui.stores.UIScreenCommunityStores
import com.session.market.ui.stores.UIScreenMarketPlace
import com.session.market.ui.stores.UIScreenMarketPlaceCategories
import com.session.market.ui.stores.UIScreenStoreSettingsDynamic
import com.session.market.ui.stores.UIScreenStores
import com.session.market.ui.tunnel.address.UIScreenStoreAddress
import com.session.market.ui.tunnel.bonus.UIScreenStoreBonusV2
import com.session.market.ui.tunnel.buy.UIScreenStoreAlmostBuy
import com.session.market.ui.tunnel.buy.UIScreenStoreBuy
import com.session.market.ui.tunnel.delivery.UIScreenStoreDeliveryMethods
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.ui.ImageTarget
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.int
import com.garraria.updater.string

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Keep
class ModuleLoader : ICoreModuleLoader(), IMarketHelper {

    override fun getName(): String {
        return "Market"
    }

    /**
     * Registers this instance in Helpers under the IMarketHelper class name, so lookups of that
     * interface reach this object, then fills the URL table. A %d segment comes back as an integer
     * argument, as searchUrlOpen reads with getIntArg0.
     */
    override fun onLoad() {
        super.onLoad()

        Helpers.register(IMarketHelper::class.java.name, this)

        val urls = Urls

        urls.registerUrl("/shop", UIScreenStores::class.java.name)

        urls.registerUrl("/shop/community/%d", UIScreenCommunityStores::class.java.name)
        // The good link and the later "/shop/%d/cart/%d" pattern both resolve to
        // RunnableCartGoodsReferal, while "/goods/%d" uses the V2 runnable.
        urls.registerUrl("/shop/%d/good/%d", RunnableCartGoodsReferal::class.java.name)
        urls.registerUrl("/goods/%d", RunnableCartGoodsReferalV2::class.java.name)

        urls.registerUrl("/marketplace/categories", UIScreenMarketPlaceCategories::class.java.name)
        // The bare and id-carrying marketplace patterns point to the same screen class.
        urls.registerUrl("/marketplace", UIScreenMarketPlace::class.java.name)
        urls.registerUrl("/marketplace/%d", UIScreenMarketPlace::class.java.name)

        // The plain shop, "/store/%d", showcase, cart and orders patterns all resolve to
        // RunnableShop.
        urls.registerUrl("/shop/%d", RunnableShop::class.java.name)
        urls.registerUrl("/shop/settings", UIScreenStoreSettingsDynamic::class.java.name)
        urls.registerUrl("/store/%d", RunnableShop::class.java.name)
        urls.registerUrl("/shop/%d/showcase", RunnableShop::class.java.name)
        urls.registerUrl("/shop/%d/cart", RunnableShop::class.java.name)
        urls.registerUrl("/shop/%d/orders", RunnableShop::class.java.name)

        // The checkout tunnel steps go through registerUrlNotOpen rather than registerUrl.
        urls.registerUrlNotOpen("/shop/%d/address", UIScreenStoreAddress::class.java.name)
        urls.registerUrlNotOpen("/shop/%d/summary", UIScreenStoreSummary::class.java.name)
        urls.registerUrlNotOpen("/shop/%d/delivery", UIScreenStoreDeliveryMethods::class.java.name)
        urls.registerUrlNotOpen("/shop/%d/buy", UIScreenStoreBuy::class.java.name)
        urls.registerUrlNotOpen("/shop/%d/almostBuy", UIScreenStoreAlmostBuy::class.java.name)
        urls.registerUrlNotOpen("/shop/%d/additional", UIScreenStoreBonusV2::class.java.name)

        // registerExample takes only a pattern and no class; the query-string forms such as
        // "?order=%d" and "?id=%s" appear only here.
        urls.registerExample("/shop/%d/showcase")
        urls.registerExample("/shop/%d/cart")
        urls.registerExample("/shop/%d/cart?order=%d")
        urls.registerExample("/shop/%d/orders")
        urls.registerUrl("/shop/%d/order/%d", UIScreenStoreReceipt::class.java.name)
        urls.registerUrl("/shop/%d/cart/%d", RunnableCartGoodsReferal::class.java.name)
        urls.registerExample("/shop/%d/cart/%d?id=%s")
        urls.registerExample("/shop/%d/good/%d?id=%s")

        urls.registerUrl("/invoice/%d/%d", UIScreenInvoiceUrl::class.java.name)
        urls.registerUrl("/shop/card/%d", UIScreenStoreCard::class.java.name)

        urls.registerUrl("/orders/%d", UIPageStoreOrders2::class.java.name)
        urls.registerUrl("/showcase/%d", UIPageStoreShowcaseDynamic2::class.java.name)
        urls.registerUrl("/basket/%d", UIPageStoreBasket2::class.java.name)
    }

    override val marketApi: IMarketRequests get() {
        return MarketApi
    }

    /**
     * Builds a synthetic row with only a localized name and an image URL. showMarketCategoryDialog
     * inserts it as the first row when isAllRow is set.
     */
    fun getAllCategoriesRowItem(): DataItemDynamic {
        val item = DataItemDynamic()
        item.subtype = "SubtypeItemRowImageText"
        item.setString(getStr("all_categories"), "name")
        item.setString(ResourceHelper.getUrl("ic_category_all_png"), "image")
        return item
    }

    /**
     * Passes 0 and null for MarketHelper's middle parameters; the view arrives through the
     * callback, possibly null.
     */
    override fun createMarketScreen(context: Context, shopId: Int, callback: (View?) -> Unit) {
        MarketHelper.createMarketView(context, shopId, 0, null, callback)
    }

    override fun createMarketsScreen(context: Context): View {
        return UIScreenStores(context)
    }

    // Returns the cached item right away and passes a fresh one to the callback once the request succeeds
    override fun findFriendsItemByStore(storeId: Int, callback: (Any) -> Unit): Any? {
        // The same request object serves both the background send and the immediate cache read, so
        // both see one cache.
        val request = getApi().userApi.searchByStoreCounter
        // The callback runs only when the request succeeds and a non-empty list can then be built;
        // on failure the caller keeps only the value returned below.
        GlobalScope.launch(Dispatchers.Main) {
            val result = request.sendAsync(storeId).await()
            if (result.isOk) {
                createFriendsItem(request, storeId)?.let { callback.invoke(it) }
            }
        }

        // Runs before the awaited response arrives, so it reflects the cache as it stood at call
        // time and is null when nothing is cached yet.
        return createFriendsItem(request, storeId)
    }

    /**
     * Returns null outside client app types or when the list built from cached "id" values is
     * empty; friendsCount stays null when the store has no cached data.
     */
    private fun createFriendsItem(request: SimpleRequestDynamic, shopId: Int): DataItemStoreCardFriends? {
        if (AppType.current.isClient()) {
            val friendsCount = request.getCacheData(shopId)?.int("count")
            val friends = request.createList("id", shopId)
            if (friends.isNotEmpty()) {
                return DataItemStoreCardFriends(shopId, friends, friendsCount)
            }
        }
        return null
    }

    override fun getShowcasePlaceholder(name: String): String {
        return MarketBitmapHelper.getShowcasePlaceholder(name)
    }

    override fun loadShowcase(image: ImageTarget, name: String) {
        MarketBitmapHelper.LoadShowcase(image, name)
    }

    /**
     * Registers each selector visualizer once, guarded by IsRegistered, so repeated picks don't
     * register twice.
     */
    override fun pickProduct(context: Context, shopId: Int?, callback: (DataItemDynamic) -> Unit){
        if (!ListVisualizer.IsRegistered("SubtypeMarketForSelector")) {
            ListVisualizer.Register("SubtypeMarketForSelector") {
                UIItemMarketForSelector(it)
            }
        }

        if (!ListVisualizer.IsRegistered("SubtypeMarketShowcaseForSelector")) {
            ListVisualizer.Register("SubtypeMarketShowcaseForSelector") {
                UIItemMarketShowcaseForSelector(it)
            }
        }

        // Without a shop the user first picks a store; with one, the store dialog is skipped and
        // products load directly.
        if (shopId == null) {
            val dialog = DialogRequestList(context)
            dialog.setTitle(getStr("market_select_store"))
            // Tags every dynamic item with the selector subtype so rows render through
            // UIItemMarketForSelector; non-dynamic entries pass through unchanged.
            dialog.listView.setCustomGetListFunction { request, args ->
                val list = request.getList(*args)
                for (i in list) {
                    if (i is DataItemDynamic) {
                        i.subtype = "SubtypeMarketForSelector"
                    }
                }

                list
            }

            // Clicks on a non-dynamic item or a store without an id do nothing. The store dialog
            // stays open and is handed on, so picking a product can close both.
            dialog.listView.setOnItemClick { _, _, item ->
                val store = item as? DataItemDynamic ?: return@setOnItemClick
                val storeId = store.getInteger(null, "id") ?: return@setOnItemClick
                showProducts(context, "SubtypeMarketShowcaseForSelector", callback, storeId, store, dialog)
            }
            dialog.setDataFiltered(
                getApi().marketApi.getStoreList,
                getApi().marketApi.ArgsGetStoreList(null),
                RealSizes.d400,
                true,
                null
            )
            dialog.show()
        } else {
            showProductsFromStore(context, "SubtypeMarketShowcaseForSelector", callback, shopId)
        }
    }

    /**
     * When stacked over the store dialog, the product dialog gets a transparent background. Each
     * product is stamped with the store id and the store's currency, so the callback gets an item
     * that carries its shop context. For example, storeId 12 gives every listed item store_id =
     * 12.
     */
    private fun showProducts(context: Context, subtype: String, callback: (DataItemDynamic) -> Unit, storeId: Int, store: DataResultDynamic, dialogStores: DialogRequestList? = null){
        val dialog = DialogRequestList(context)
        dialog.setTitle(getStr("market_select_product"))
        if (dialogStores != null)
            dialog.setColorBackground(Color.TRANSPARENT)
        dialog.listView.setAsyncAdapter(true)
        dialog.listView.setCustomGetListFunction { request, args ->
            val list = request.getList(*args)
            for (i in list) {
                if (i is DataItemDynamic) {
                    i.subtype = subtype
                    i.setInteger(storeId, "store_id")
                    i.setString(store.string("currency"), "currency")
                }
            }

            list
        }
        // Both dialogs are hidden before the callback runs, so the callback sees no picker left
        // open.
        dialog.listView.setOnItemClick { _, _, item ->
            if (item !is DataItemDynamic) {
                return@setOnItemClick
            }

            if (dialogStores != null)
                dialogStores.hide()
            dialog.hide()
            callback.invoke(item)
        }
        // Loads the showcase with arguments (storeId, null), the same request shopToCart reads
        // from cache.
        dialog.setDataFiltered(MarketApi.marketShowcase, Request.Args(storeId, null), RealSizes.d400, true, null)
        dialog.show()
    }

    /**
     * Uses the cached store when present; otherwise shows progress, fetches it, and hides progress
     * after either outcome. If the fetch fails, store stays null, no dialog opens and the callback
     * never runs.
     */
    private fun showProductsFromStore(context: Context, subtype: String, callback: (DataItemDynamic) -> Unit, storeId: Int, dialogStores: DialogRequestList? = null){
        GlobalScope.launch(Dispatchers.Main) {
            var store = getApi().marketApi.getStore.getCacheData(storeId)
            if (store == null) {
                showProgress()

                val result = getApi().marketApi.getStore.sendAsync(storeId).await()
                store = if (result.isOk) {
                    result.data
                } else null

                hideProgress()
            }

            if (store != null) {
                showProducts(context, subtype, callback, storeId, store, dialogStores)
            }
        }
    }

    /**
     * Registers the row visualizer before the dialog renders items of that subtype. A null title
     * falls back to the "business_type" string.
     */
    override fun showMarketCategoryDialog(context: Context, title: String?, isAllRow: Boolean, callback: (DataResultDynamic) -> Unit) {
        UIScreenMarketPlaceCategories.registerItemRowImageText()
        val dialog = DialogRequestList(context)
        dialog.setTitle(title ?: getStr("business_type"))
        dialog.setWidthStyle(DialogWidth.Big)
        dialog.listView.setCustomGetListFunction { request, args ->
            val list = request.getList(*args).toMutableList()
            for (i in list) {
                if (i !is DataItemDynamic) {
                    continue
                }
                i.subtype = "SubtypeItemRowImageText"
            }
            if (isAllRow) {
                list.add(0, getAllCategoriesRowItem())
            }
            list
        }
        // The dialog is hidden before the type check, so clicking a row that is not a
        // DataResultDynamic still closes it, without a callback.
        dialog.listView.setOnItemClick { _, _, category ->
            dialog.hide()

            if (category !is DataResultDynamic) return@setOnItemClick

            callback.invoke(category)
        }
        // The categories request takes no arguments, hence the empty array.
        dialog.setDataFiltered(getApi().dictionaryApi.marketPlaceCategories, arrayOf(), RealSizes.d400, true, null)
        dialog.show()
    }

    override fun getPhoto(product: DataItemDynamic): String? {
        return MarketHelper.getPhotoFromGoods(product)
    }

    override fun getPhotoObjFromGoods(product: DataItemDynamic): DataResultDynamic? {
        return MarketHelper.getPhotoObjFromGoodsF12(product)
    }

    /**
     * Tries the exact "/shop" match, then the orders and community patterns in that order. It
     * returns false when none match, leaving the URL for another handler. For example,
     * "/shop/community/5" opens UIScreenCommunityStores with 5.
     */
    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        if (url == "/shop") {
            shell.addContent(UIScreenStores(shell.context))
            return true
        }

        var args = Urls.getArgsByUrlAndPattern(url, "/orders/%d")
        if (args != null) {
            shell.addContent(UIPageStoreOrders2(shell.context, args.getIntArg0()))
            return true
        }

        args = Urls.getArgsByUrlAndPattern(url, "/shop/community/%d")
        if (args != null) {
            shell.addContent(UIScreenCommunityStores(shell.context, args.getIntArg0()))
            return true
        }

        return false
    }

    companion object {
        /**
         * Runs the block through showProgress with the showcase request and its update arguments,
         * then searches the cached showcase "items" for the product id.
         */
        fun shopToCart(context: Context, shopId: Int, productId: Int) {
            MarketApi.run {
                showProgress(
                    marketShowcase,
                    marketShowcase.getUpdateArgs(shopId, null)
                ) {
                    var product: DataItemDynamic? = null
                    // setBreak stops the scan at the first match. Items without an "id" read as 0
                    // through getInteger's default.
                    marketShowcase.getCacheData(shopId, null).itterate("items", DataResultDynamic.ItemFilter { item, arrayIterator ->
                        if (item.getInteger(0, "id") == productId) {
                            product = item.copy()
                            arrayIterator.setBreak()
                        }
                        false
                    })
                    if (product != null) {
                        // product is a var captured by the lambda, so Kotlin cannot smart-cast it
                        // and needs the !!. A copy of the match goes into this shop's basket
                        // before opening the market with 1.
                        BasketHelper.instance(shopId).Put(product!!, null)
                        MarketHelper.toMarket(context, shopId, 1)
                    } else {
                        // When no item matches, the user sees a warning and the market opens
                        // without the third argument.
                        DialogMessage.show(context, getStr("warning"), getStr("market_product_not_found"))
                        MarketHelper.toMarket(context, shopId)
                    }
                }
            }
        }
    }
}
