package com.session.profile.ui.qr

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemUserQR(val memberId: String, val isMy: Boolean): IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    /**
     * Constant id makes every instance the same list entry; modifyId changes when memberId or isMy
     * changes.
     */
    override val id: Int get() = ArgumentHasher.Get("DataItemUserQR")
    override val modifyId: Int get() = ArgumentHasher.Get(memberId, isMy)
    override val isHeader: Boolean get() = true

    companion object {
        init {
            ListVisualizer.Register(DataItemUserQR::class.java) { UIItemUserQR(it) }
        }
    }
}
