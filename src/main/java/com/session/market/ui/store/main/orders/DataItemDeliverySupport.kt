/*
 * List data for an order's support row, drawn by UIItemDeliverySupport; the id hashes the class
 * with marketId and orderId, and the modify id is fixed at 0.
 */
package com.session.market.ui.store.main.orders

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemDeliverySupport::class)
class DataItemDeliverySupport(val marketId: Int, val orderId: Int) : IListRequest.IdentifiedItem {
    override fun getId(): Int = ArgumentHasher.Get(DataItemDeliverySupport::class.java, marketId, orderId)
    override fun getModifyId(): Int = 0
}
