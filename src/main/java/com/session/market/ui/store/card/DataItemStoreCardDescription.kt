/*
 * A header list item for a store description, drawn by UIItemStoreCardDescription through the
 * RegisteredView annotation. Its id hashes a fixed string, and its modify id hashes the data.
 */
package com.session.market.ui.store.card

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemStoreCardDescription::class)
class DataItemStoreCardDescription(val data: DataResultDynamic):
    IListRequest.IdentifiedItem,
    IListRequest.HeaderAware {

    override fun isHeader(): Boolean = true

    override fun getModifyId(): Int
        = ArgumentHasher.Get(data)
    override fun getId(): Int
        = ArgumentHasher.Get("DataItemStoreCardDescription")

    override fun toString(): String = data.toString()
}
