/*
 * List data for an order's delivery chat row, drawn by UIItemDeliveryChat; the id hashes the class
 * with orderId and the modify id stays 0.
 */
package com.session.market.ui.store.main.orders

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemDeliveryChat::class)
class DataItemDeliveryChat(val orderId: Int) : IListRequest.IdentifiedItem {
    override fun getId(): Int = ArgumentHasher.Get(DataItemDeliveryChat::class.java,orderId)
    override fun getModifyId(): Int = 0
}
