/*
 * List item bound to one order id and rendered by UIItemPostBuyers. Its id hashes the class with
 * orderId, and its modify id hashes orderId alone.
 */
package com.session.posts.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemPostBuyers::class)
class DataItemPostBuyers(val orderId: Int): IListRequest.IdentifiedItem {
    override fun getId(): Int =
        ArgumentHasher.Get(DataItemPostBuyers::class.java, orderId)

    override fun getModifyId(): Int =
        ArgumentHasher.Get(orderId)
}
