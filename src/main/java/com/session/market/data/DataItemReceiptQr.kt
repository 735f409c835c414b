/*
 * A list row item for a receipt QR code, tied to its view by a class-name string. Its identity
 * hashes the class, dataId, size and text, and its modify id stays constant.
 */
package com.session.market.data

import com.garraria.ArgumentHasher
import com.garraria.updater.ListVisualizer.RegisteredView
import com.garraria.updater.IListRequest.IdentifiedItem

@RegisteredView(className = "com.session.market.ui.store.main.orders.UIItemReceiptQr")
class DataItemReceiptQr(
    private val dataId: Int,
    val size: Int,
    val text: String
) : IdentifiedItem {
    override fun getId(): Int = ArgumentHasher.Get(DataItemReceiptQr::class.java, dataId, size, text)

    override fun getModifyId(): Int = 0
}
