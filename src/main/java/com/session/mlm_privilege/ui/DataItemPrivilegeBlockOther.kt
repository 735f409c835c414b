/*
 * Header list data for a block of description lines, rendered by UIItemPrivilegeBlockOther once
 * the class is initialised.
 */
package com.session.mlm_privilege.ui

import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPrivilegeBlockOther(
    val descriptions: ArrayList<String>
): IListRequest.IdentifiedItem, IListRequest.IDataOffsetAdvanced, IListRequest.HeaderAware {
    /**
     * The id is fixed, so a list treats any two instances as the same item, while the modify id
     * follows the descriptions.
     */
    override fun getId() = ArgumentHasher.Get("DataItemPrivelegesBlockOther")
    override fun getItemBetweenOffset() = RealSizes.d8
    override fun getItemOffset() = RealSizes.d16
    override fun getModifyId() = ArgumentHasher.Get(descriptions)
    override fun isHeader() = true

    companion object {
        init {
            ListVisualizer.Register(DataItemPrivilegeBlockOther::class.java) {
                UIItemPrivilegeBlockOther(it)
            }
        }
    }
}
