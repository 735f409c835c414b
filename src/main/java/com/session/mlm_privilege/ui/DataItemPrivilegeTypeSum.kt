/*
 * Wraps one dynamic result item and its PrivilegeStateHistory as header list data, rendered by
 * UIItemPrivilegeTypeSum once the class is initialised.
 */
package com.session.mlm_privilege.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.int_

class DataItemPrivilegeTypeSum(
    val data: DataResultDynamic.DataItemDynamic,
    val state: PrivilegeStateHistory,
): IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    /**
     * The id comes from the item's "id" field and the modify id from the item itself, so content
     * changes follow the wrapped data; state plays no part in either.
     */
    override fun getId(): Int = ArgumentHasher.Get("DataItemPrivilegeTypeSum", data.int_("id"))
    override fun getModifyId() = data.modifyId
    override fun isHeader() = true

    companion object {
        init {
            ListVisualizer.Register(DataItemPrivilegeTypeSum::class.java) {
                UIItemPrivilegeTypeSum(it)
            }
        }

    }
}
