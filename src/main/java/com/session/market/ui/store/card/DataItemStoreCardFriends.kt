/*
 * A header list item for a store's friends, drawn by UIItemStoreCardFriends through the
 * RegisteredView annotation; its id hashes a fixed string.
 */
package com.session.market.ui.store.card

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemStoreCardFriends::class)
class DataItemStoreCardFriends(val storeId: Int, val friends: ArrayList<Any>, val count: Int?):
    IListRequest.IdentifiedItem,
    IListRequest.HeaderAware {

    override fun isHeader(): Boolean = true

    /**
     * Hashes storeId, the friends list and count together, so a change in any of them, including
     * count becoming null, marks the item modified.
     */
    override fun getModifyId(): Int
        = ArgumentHasher.Get(storeId, friends, count)
    override fun getId(): Int
        = ArgumentHasher.Get("DataItemStoreCardFriends")

    override fun toString(): String = friends.toString()
}
