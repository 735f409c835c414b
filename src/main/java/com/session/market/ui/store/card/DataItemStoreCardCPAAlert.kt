/*
 * A header list item for an alert card, drawn by UIItemStoreCardCPAAlert, which the companion init
 * registers when the class is first initialized.
 */
package com.session.market.ui.store.card

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemStoreCardCPAAlert(val data: DataResultDynamic):
    IListRequest.IdentifiedItem,
    IListRequest.HeaderAware {
    companion object {
        init {
            ListVisualizer.Register(DataItemStoreCardCPAAlert::class.java) {
                UIItemStoreCardCPAAlert(it)
            }
        }

    }

    override fun isHeader(): Boolean = true

    /**
     * Hashes the data, so new data marks the item modified, while getId hashes a fixed string and
     * matches across instances.
     */
    override fun getModifyId(): Int
        = ArgumentHasher.Get(data)
    override fun getId(): Int
        = ArgumentHasher.Get("DataItemStoreCardCPAAlert")
}
