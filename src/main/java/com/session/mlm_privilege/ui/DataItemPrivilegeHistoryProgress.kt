/*
 * Header list data tied to one history record, rendered by UIItemPrivilegeHistoryProgress once the
 * class is initialised.
 */
package com.session.mlm_privilege.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPrivilegeHistoryProgress(
    val historyId: Int
): IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    /**
     * The id includes historyId, so progress items for different records are distinct, while the
     * modify id hashes nothing.
     */
    override fun getId() = ArgumentHasher.Get("DataItemPrivilegeHistoryProgress", historyId)
    override fun getModifyId() = ArgumentHasher.Get()
    override fun isHeader() = true

    companion object {
        init {
            ListVisualizer.Register(DataItemPrivilegeHistoryProgress::class.java) {
                UIItemPrivilegeHistoryProgress(it)
            }
        }

    }
}
