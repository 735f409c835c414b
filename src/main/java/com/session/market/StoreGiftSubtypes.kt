/*
 * Maps three subtype keys to ListVisualizer factories that build the matching store gift item
 * views.
 */
package com.session.market

import com.session.market.ui.store.main.showcase.gift.UIItemStoreGift
import com.session.market.ui.store.main.showcase.gift.UIItemStoreGiftGrid
import com.session.market.ui.store.main.showcase.gift.UIItemStoreGifts
import com.garraria.updater.ListVisualizer

object StoreGiftSubtypes {
    val subtypeStoreGiftGrid = "subtype_market_UIItemStoreGiftGrid"
    val subtypeStoreGifts = "subtype_market_UIItemStoreGifts"
    val subtypeStoreGift = "subtype_market_UIItemStoreGift"

    /**
     * Runs on the first access to the object, including reading a key, so nothing is registered
     * before that.
     */
    init {
        ListVisualizer.Register(subtypeStoreGiftGrid) { UIItemStoreGiftGrid(it) }
        ListVisualizer.Register(subtypeStoreGifts) { UIItemStoreGifts(it) }
        ListVisualizer.Register(subtypeStoreGift) { UIItemStoreGift(it) }
    }
}
