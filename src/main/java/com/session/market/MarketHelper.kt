/*
 * Opens store screens and builds showcase price text. createMarketView seeds the store cache with
 * any passed data, picks a billing, sticker or store screen by id, and hands the view to a
 * callback; toMarket's callback shows it with toContent. When no store data is cached, the data is
 * fetched under a progress dialog, and then openScreen chooses the card or V3 screen. The other
 * helpers style prices, copy missing store fields, count symbols and pick a product image.
 */
package com.session.market

import android.content.Context
import android.view.View
import android.widget.TextView
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getStr
import com.session.core.extensions.noZero
import com.session.core.extensions.notEmpty
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.getApi
import com.session.core.toContent
import com.session.core.utils.FormatHelper
import com.session.market.ui.store.card.UIScreenStoreCard
import com.session.market.ui.store.main.UIScreenStoreV3
import com.session.market.ui.store.sticker.UIScreenStickerStore
import com.garraria.CharsStyler
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_

object MarketHelper {
    val actionShareGoods = "ActionShareGoods"
    val actionAddToBasketGoods = "ActionAddToBasketGoods"
    val actionAddToPresent = "ActionAddToPresent"
    val actionOpenItemGoods = "ActionOpenItemGoods"
    val actionOpenItemFolder = "ActionOpenItemFolder"
    private val ActionOpenItemStore = "ActionOpenItemStore"
    val actionOpenItemStoreSettings = "ActionOpenItemStoreSettings"



    @JvmStatic
    fun createMarketView(context: Context, id: Int, page: Int, dynamic: DataResultDynamic? = null, callback: (View) -> Unit) {
        // This is null whenever dynamic is null, and the cache storage is looked up by this value.
        val shopId = dynamic?.getInteger(null, "id")
        getApi().marketApi.getStore.getCacheStorage(shopId).apply {
            // The passed data is saved only when nothing is held in memory, so existing in-memory
            // data is not replaced.
            if (!hasInMemory()) save(dynamic, true, false)
            val sessiaBilling = Helpers.get(IBillingHelper::class.java)
            // The billing screen needs a registered helper that reports support; otherwise the
            // Sessia id falls through to the generic store path.
            if (id == IMarketHelper.MarketSessia && sessiaBilling != null && sessiaBilling.isBillingSupported()) {
                callback(sessiaBilling.createSessiaMarketScreen(context))
            } else  if (id == IMarketHelper.MarketStickers) {
                callback(UIScreenStickerStore(context, id))
            } else {
                // When the store is cached, its screen opens at once; the request below runs only
                // when this is null, and its result reaches openScreen through the completion
                // block.
                val data = getApi().marketApi.getStore.getCacheData(id)
                if (data != null) {
                    openScreen(callback, context, id, page, data)
                }
                // Nothing cached for this store yet: load it with a progress dialog
                if (data == null) showProgress(getApi().marketApi.getStore, Args(id)) {
                    openScreen(callback, context, id, page, it)
                }
            }
        }
    }

    private fun openScreen(
        callback: (View) -> Unit,
        context: Context,
        id: Int,
        page: Int,
        dynamic: DataResultDynamic
    ) {
        // The card screen is used when either no-goods gateway flag is set; otherwise the V3 store
        // screen opens at the requested page.
        callback(
            if (dynamic.isGatewayCpaNoGoodsStore() || dynamic.isGatewayNoGoodsStore()) {
                UIScreenStoreCard(context, id)
            } else {
                UIScreenStoreV3(context, id, page)
            }
        )
    }

    @JvmStatic
    fun toMarket(context: Context, id: Int, page: Int = 0, dynamic: DataResultDynamic? = null) {
        createMarketView(context, id, page, dynamic) {
            toContent(it)
        }
    }

    fun fillShowcasePriceText(
        cs: CharsStyler,
        price: Double?,
        oldPrice: Double?,
        maxPrice: Double?,
        cv: Double?,
        currency: String?,
        cvLabel: String?,
        minSize: Int,
        maxSize: Int,
        lineSize: Int,
        hideSymbol: Boolean
    ) {
        // This takes the smaller of price and oldPrice after noZero, and a side that ends up null
        // counts as Double.MAX_VALUE; if both are missing or the result is negative, 0.0 is shown.
        val min0 = Math.min(price?.noZero() ?: Double.MAX_VALUE, oldPrice?.noZero() ?: Double.MAX_VALUE).let {
            if (it == Double.MAX_VALUE || it < 0.0) 0.0 else it
        }
        val min = min0
        // Nulls count as 0 here: price 80, oldPrice 100 and no maxPrice give min 80 and max 100.
        val max = Math.max(maxPrice ?: 0.0, Math.max(price ?: 0.0, oldPrice ?: 0.0))
        cs.appendPriceText(min, currency, minSize, 0xFF000000.toInt(), DataPriceStyle(false, hideSymbol))
        // A second price is shown only if it exceeds min by at least 0.01. With price 100 and no
        // other prices, min and max are both 100, so one price shows.
        if (max > 0.0 && (max - min) >= 0.01) {
            cs.appendWithSize("  ", maxSize)
            cs.appendPriceText(max, currency, maxSize, 0xFFDD4141.toInt(), DataPriceStyle(true, hideSymbol))
        }
        // A positive cv adds a new line with cv formatted to 3 places, labelled with cvLabel or
        // the "market_cv" string.
        if (cv != null && cv > 0.0) {
            cs.appendLine(lineSize)
            cs.appendPriceText(FormatHelper.getPrice(cv, 3), (cvLabel ?: getStr("market_cv")), maxSize, 0xFF613BFE.toInt())
        }
    }

    /**
     * The subscription flag and both loyalty settings strings are copied from dynamic only where
     * it has no value, so values already in it are kept. Strings that notEmpty turns into null
     * count as missing, and a null dynamic changes nothing.
     */
    fun fixStoreByIdData(dynamic: DataResultDynamic?, it: DataResultDynamic) {
        if (dynamic != null) {
            val subscribed = dynamic.getBoolean(null, "is_subscribe")
            if (it.getBoolean(null, "is_subscribe") == null && subscribed != null) {
                it.setBoolean(subscribed, "is_subscribe")
            }
            val settings = dynamic.getString(null, "kick_loyalty_settings")?.notEmpty()
            if (it.getString(null, "kick_loyalty_settings")?.notEmpty() == null && settings != null) {
                it.setString(settings, "kick_loyalty_settings")
            }
            val max_settings = dynamic.getString(null, "kick_max_loyalty_settings")?.notEmpty()
            if (it.getString(null, "kick_max_loyalty_settings")?.notEmpty() == null && max_settings != null) {
                it.setString(max_settings, "kick_max_loyalty_settings")
            }
        }
    }

    fun getNumOfSymbols(view: TextView, symbol: String, margin: Int): Int {
        // This counts how many copies of symbol fit across the display width minus margin,
        // truncated. For example, a width of 1080, a margin of 80 and a 25 px symbol give 40.
        return ((ScreenUtils.getDisplayW() - margin) / view.paint.measureText(symbol)).toInt()
    }

    fun getPhotoFromGoods(product: DataResultDynamic.DataItemDynamic): String? = getPhotoObjFromGoodsF12(product)?.getString(null, "path")
    /**
     * The first image with format 1 wins, then format 2, and the result is null when neither
     * exists; getPhotoFromGoods reads "path" from it.
     */
    fun getPhotoObjFromGoodsF12(product: DataResultDynamic.DataItemDynamic): DataResultDynamic? =
        product.searchItem("images", object : DataResultDynamic.ItemFilter {
            override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean =
                int_(obj, "format") == 1
        }) ?: product.searchItem("images", object : DataResultDynamic.ItemFilter {
            override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean =
                int_(obj, "format") == 2
        })

    fun getShowcasePriceText(
        price: Double?,
        oldPrice: Double?,
        maxPrice: Double?,
        cv: Double?,
        currency: String?,
        cvLabel: String?,
        minSize: Int,
        maxSize: Int = minSize,
        lineSize: Int = minSize,
        hideSymbol: Boolean = false
    ): CharSequence {
        // maxSize and lineSize default to minSize, so a single size covers every part.
        return CharsStyler.create().apply {
            fillShowcasePriceText(this, price, oldPrice, maxPrice, cv, currency, cvLabel, minSize, maxSize, lineSize, hideSymbol)
        }.get()
    }

}
