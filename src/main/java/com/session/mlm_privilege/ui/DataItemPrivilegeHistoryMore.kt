/*
 * Header list data tied to one history record, rendered by UIItemPrivilegeHistoryMore once the
 * class is initialised.
 */
package com.session.mlm_privilege.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPrivilegeHistoryMore(
    val historyId: Int
): IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    override fun getId() = ArgumentHasher.Get("DataItemPrivilegeHistoryMore", historyId)
    /**
     * Hashes no arguments, so it is the same for every instance and does not vary with historyId.
     */
    override fun getModifyId() = ArgumentHasher.Get()
    override fun isHeader() = true

    companion object {
        init {
            ListVisualizer.Register(DataItemPrivilegeHistoryMore::class.java) {
                UIItemPrivilegeHistoryMore(it)
            }
        }

    }
}
