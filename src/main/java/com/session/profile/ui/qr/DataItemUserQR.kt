/*
 * A header list entry for one member's QR code: its id is the same for every such entry, its
 * modify id changes with memberId or isMy, and the companion registers UIItemUserQR as the view
 * built for it.
 */
package com.session.profile.ui.qr

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemUserQR(val memberId: String, val isMy: Boolean): IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    override fun getId(): Int = ArgumentHasher.Get("DataItemUserQR")
    override fun getModifyId(): Int = ArgumentHasher.Get(memberId, isMy)
    override fun isHeader(): Boolean = true

    companion object {
        init {
            ListVisualizer.Register(DataItemUserQR::class.java) { UIItemUserQR(it) }
        }
    }
}
