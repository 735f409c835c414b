/*
 * Header list data for a title, rendered by UIItemPrivilegeTitle; offsetX defaults to
 * RealSizes.d32.
 */
package com.session.mlm_privilege.ui

import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPrivilegeTitle (
    val title: String,
    val offsetX: Int = RealSizes.d32,
): IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    /**
     * Identity comes from the title alone and the modify id from offsetX, so the same title with a
     * new offset counts as the same item with changed content.
     */
    override fun getId() = ArgumentHasher.Get("DataItemPrivilegeTitle", title)
    override fun getModifyId() = ArgumentHasher.Get(offsetX)
    override fun isHeader() = true
    companion object {
        init {
            ListVisualizer.Register(DataItemPrivilegeTitle::class.java) {
                UIItemPrivilegeTitle(it)
            }
        }
    }
}
