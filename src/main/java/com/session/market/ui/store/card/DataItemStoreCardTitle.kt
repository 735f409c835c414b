/*
 * A list item that marks its row as a header and wraps a DataResultDynamic. Its companion
 * registers UIItemStoreCardTitle as the view built for this item type with ListVisualizer.
 */
package com.session.market.ui.store.card

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemStoreCardTitle(val data: DataResultDynamic) : IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    /**
     * The id is hashed from a constant string and does not depend on data; only getModifyId
     * reflects the wrapped data.
     */
    override fun getId() = ArgumentHasher.Get("DataItemStoreCardTitle")
    override fun getModifyId() = ArgumentHasher.Get(data)
    override fun isHeader(): Boolean {
        return true
    }
    override fun toString(): String {
        return data.toString()
    }
    companion object {
        init {
            ListVisualizer.Register(DataItemStoreCardTitle::class.java) { UIItemStoreCardTitle(it) }
        }
    }
}
