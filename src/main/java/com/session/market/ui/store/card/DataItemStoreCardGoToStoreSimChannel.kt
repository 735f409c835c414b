/*
 * A header list item for a go-to-store card, drawn by UIItemStoreCardGoToStoreSimChannel and
 * registered in the companion init when the class is first initialized. The id hashes a fixed
 * string, and the modify id hashes the data.
 */
package com.session.market.ui.store.card

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemStoreCardGoToStoreSimChannel(val data: DataResultDynamic):
    IListRequest.IdentifiedItem,
    IListRequest.HeaderAware {
    companion object {
        init {
            ListVisualizer.Register(DataItemStoreCardGoToStoreSimChannel::class.java) {
                UIItemStoreCardGoToStoreSimChannel(it)
            }
        }
    }
    override fun isHeader(): Boolean = true

    override fun getModifyId(): Int
        = ArgumentHasher.Get(data)
    override fun getId(): Int
        = ArgumentHasher.Get("DataItemStoreCardGoToStoreSimChannel")
}
