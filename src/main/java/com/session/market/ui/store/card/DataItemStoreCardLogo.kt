/*
 * A header list item for a store logo, drawn by UIItemStoreCardLogo and registered in the
 * companion init when the class first initializes. The id hashes a fixed name, and the modify id
 * hashes the data.
 */
package com.session.market.ui.store.card

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemStoreCardLogo(val data: DataResultDynamic): IListRequest.IdentifiedItem,
    IListRequest.HeaderAware {
    companion object {
        init {
            ListVisualizer.Register(DataItemStoreCardLogo::class.java) {
                UIItemStoreCardLogo(it)
            }
        }
    }

    override fun isHeader(): Boolean = true

    override fun getModifyId(): Int
        = ArgumentHasher.Get(data)
    override fun getId(): Int
        = ArgumentHasher.Get("DataItemStoreCardLogo")

    override fun toString(): String = data.toString()
}
