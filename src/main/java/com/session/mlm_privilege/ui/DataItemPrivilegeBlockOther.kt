package com.session.mlm_privilege.ui

import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPrivilegeBlockOther(
    val descriptions: ArrayList<String>
): IListRequest.IdentifiedItem, IListRequest.IDataOffsetAdvanced, IListRequest.HeaderAware {
    /**
     * The id is constant, so a list can tell apart only one such block. modifyId hashes
     * descriptions, so changed text marks the item as modified.
     */
    override val id get() = ArgumentHasher.Get("DataItemPrivelegesBlockOther")
    override val itemBetweenOffset get() = RealSizes.d8
    override val itemOffset get() = RealSizes.d16
    override val modifyId get() = ArgumentHasher.Get(descriptions)
    override val isHeader = true

    companion object {
        /**
         * Registration runs when this class is first initialized.
         */
        init {
            ListVisualizer.Register(DataItemPrivilegeBlockOther::class.java) {
                UIItemPrivilegeBlockOther(it)
            }
        }
    }
}
