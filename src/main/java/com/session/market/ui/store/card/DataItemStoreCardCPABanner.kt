/*
 * A header list item for a banner, drawn by UIItemStoreCardCPABanner, which is registered in the
 * companion init; canShowBanner lets callers decide from the data whether to add the item at all.
 */
package com.session.market.ui.store.card

import com.session.core.extensions.notEmpty
import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemStoreCardCPABanner(val data: DataResultDynamic, val showKickbacks: Boolean):
    IListRequest.IdentifiedItem,
    IListRequest.HeaderAware {
    companion object {
        /**
         * Returns false when the field is missing, when notEmpty() turns it into null, or when it
         * is exactly "0%"; any other text, for example "5%", returns true.
         */
        fun canShowBanner(data: DataResultDynamic): Boolean {
            val value = data.getString(null, "kick_loyalty_settings")
                ?.notEmpty()
                ?: return false

            return value != "0%"
        }

        init {
            ListVisualizer.Register(DataItemStoreCardCPABanner::class.java) {
                UIItemStoreCardCPABanner(it)
            }
        }

    }

    override fun isHeader(): Boolean = true

    /**
     * showKickbacks is hashed along with the data, so changing it alone marks the item modified.
     */
    override fun getModifyId(): Int
        = ArgumentHasher.Get(data, showKickbacks)
    override fun getId(): Int
        = ArgumentHasher.Get("DataItemStoreCardCPABanner")

    override fun toString(): String = data.toString()
}
