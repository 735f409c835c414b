/*
 * Screen that lists one market's sticker showcase and opens a goods detail screen when an item is
 * tapped. The list loads RequestMarketStickerShowcase for marketId. In parallel, setRequest
 * fetches the store record, which supplies the title and the goods cache. Basket events for this
 * market's BasketHelper refresh the list. Opening the screen re-requests the list and sends the
 * market address request when that request has no cache.
 */
package com.session.market.ui.store.sticker

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.components.setRequest
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.api
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.searchNavShell
import com.session.market.BasketHelper
import com.session.market.api.MarketApi
import com.session.market.api.RequestMarketAddress
import com.session.market.api.RequestMarketStickerShowcase
import com.session.market.ui.store.main.showcase.detail.UIScreenGoodsDetail
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer

@SuppressLint("ViewConstructor")
class UIScreenStickerStore(context: Context, private val marketId:Int) : BaseScreen(context), IScreen, IMarketHelper.IScreenStore
{
    private var listView = UISessionRequestRecycle(context)
    private var dataMarket: DataResultDynamic? = null
    // This is the basket helper for this market; handle compares incoming event types with its ID.
    private var bh = BasketHelper.instance(marketId)
    override fun getIcons(): ArrayList<DataShellIcon>?
        = null
    override var isEditMode = false

    init
    {
        addView(listView, LPR.create().get())
        listView.setData(RequestMarketStickerShowcase, marketId)
        // The list is set to change all its items together.
        listView.setOnlyChangeAll(true)

        // When the store data arrives, it is kept for the title and the goods cache, stored as the
        // list tag, and the shell's icons and title are rebuilt.
        setRequest(this, api.marketApi.getStore, Args(marketId)) { t ->
            dataMarket = t
            listView.tag = t
            searchNavShell(this)?.setupIconsAndTitle()
        }
            .setShowCacheUntilProgress(true)

        listView.setOnItemClick { v, pos, data ->
            val item = data as? DataItemDynamic ?: return@setOnItemClick
            MarketApi.tryAddGoodsToMemoryCache(dataMarket, item)
            // The cached showcase items are passed to the detail screen, which receives null when
            // nothing is cached.
            val store = RequestMarketStickerShowcase.getCacheData(marketId)?.getItemsArray("id", null, false, "items", "{index}")

            toContent(UIScreenGoodsDetail(context, item.id.toInt(), store))
        }
    }

    // Until the store data arrives, or when it has no name, the title is the localized "market"
    // string.
    override fun getTitle(): CharSequence? = dataMarket?.getString(getStr("market"), "name")

    override fun handle(type: Int, data: Any?)
    {
        if (bh.ID() == type)
            listView.refresh()
    }

    override fun showBasket(refresh: Boolean)
    {

    }

    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()
        // Each attach re-requests the list, so returning to the screen reloads it.
        listView.requestUpdate()
        if (!RequestMarketAddress.hasCache())
            RequestMarketAddress.Send()
    }

    companion object
    {
        init
        {
            // Runs once, when the companion is first used: the sticker subtype is mapped to
            // UIItemStickerRow rows.
            ListVisualizer.Register(RequestMarketStickerShowcase.subtypeItemStickers) { UIItemStickerRow(it) }
        }
    }
}
