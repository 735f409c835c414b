/*
 * A list data item with a fixed id and a modify id of 0. When the class is first initialized, its
 * companion registers UIItemPayoutEmpty with ListVisualizer as the view to build for it.
 */
package com.session.payout.ui.v3

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPayoutEmpty : IListRequest.IdentifiedItem {
    override fun getId() = ArgumentHasher.Get("DataItemPayoutEmpty")
    override fun getModifyId(): Int = 0
    companion object {
        init {
            ListVisualizer.Register(DataItemPayoutEmpty::class.java) { context ->
                UIItemPayoutEmpty(context)
            }
        }
    }
}
