/*
 * Ties each gift subtype key to a factory for its list item view, and registers all eight keys
 * with ListVisualizer in the init block. The keys are public, so list data can name a subtype and
 * the visualizer can build the matching item. A Kotlin object runs its init block on first access,
 * so nothing is registered until some code touches GiftSubtypes.
 */
package com.session.gifts

import com.session.gifts.ui.UIItemGiftAvailable
import com.session.gifts.ui.UIItemGiftAvailableDate
import com.session.gifts.ui.UIItemGiftDescription
import com.session.gifts.ui.UIItemGiftMapDescription
import com.session.gifts.ui.UIItemGiftName
import com.session.gifts.ui.UIItemGiftPhoto
import com.session.gifts.ui.UIItemGiftQR
import com.session.gifts.ui.UIItemGiftStore
import com.garraria.updater.ListVisualizer

internal object GiftSubtypes {
    val subtypeGiftName = "subtype_gifts_UIItemGiftName"
    val subtypeGiftPhoto = "subtype_gifts_UIItemGiftPhoto"

    val subtypeGiftAvailableDate = "subtype_gifts_UIItemGiftAvailableDate"
    val subtypeGiftQR = "subtype_gifts_UIItemGiftQR"
    val subtypeGiftAvailable = "subtype_gifts_UIItemGiftAvailable"

    val subtypeGiftDescription = "subtype_gifts_UIItemGiftDescription"
    val subtypeGiftStore = "subtype_gifts_UIItemGiftStore"

    val subtypeGiftMapDescription = "subtype_gifts_UIItemGiftMapDescription"

    /**
     * Each subtype gets its own key, so the order of these calls does not matter; the lambda
     * argument goes straight into the item constructor, which for UIItemGiftAvailable is its
     * Context.
     */
    init {
        ListVisualizer.Register(subtypeGiftMapDescription){ UIItemGiftMapDescription(it)}
        ListVisualizer.Register(subtypeGiftStore){ UIItemGiftStore(it)}
        ListVisualizer.Register(subtypeGiftDescription){ UIItemGiftDescription(it)}
        ListVisualizer.Register(subtypeGiftAvailable){ UIItemGiftAvailable(it)}
        ListVisualizer.Register(subtypeGiftQR){ UIItemGiftQR(it)}
        ListVisualizer.Register(subtypeGiftName){ UIItemGiftName(it)}
        ListVisualizer.Register(subtypeGiftPhoto){ UIItemGiftPhoto(it)}
        ListVisualizer.Register(subtypeGiftAvailableDate){ UIItemGiftAvailableDate(it)}
    }
}
