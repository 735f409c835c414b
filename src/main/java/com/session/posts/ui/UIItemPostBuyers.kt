/*
 * Shows a single small list entry for an order's buyers, drawn by SmallDrawerPostBuyers, and opens
 * the order's buyers page when tapped.
 */
package com.session.posts.ui

import android.content.Context
import com.session.core.extensions.click
import com.session.core.runUrl
import com.session.core.ui.UIItemSmall
import com.garraria.updater.ListVisualizer
import java.util.ArrayList

class UIItemPostBuyers(context: Context) : UIItemSmall(context), ListVisualizer.DataBinder<DataItemPostBuyers> {
    init {
        setHasDivider(false)
        setPaddingTopText(0)
        backgroundDrawer.setHighlightColor(null)
        click(this) {
            // Before setData has run, orderId is null and the tap does nothing.
            orderId?.let { "/buyers/order/$it".runUrl() }
        }
    }

    private var orderId: Int? = null
    override fun setData(index: Int, data: DataItemPostBuyers) {
        orderId = data.orderId
        val items = ArrayList<DataItemSmall>()
        buyersDrawer.setData(data.orderId)
        items.add(DataItemSmall().also {
            it.dataItemSmallDrawer = buyersDrawer
        })
        // Passes the single entry whose drawer was just given the order id.
        setData(true, null, null, null, items, false)
    }

    private val buyersDrawer = SmallDrawerPostBuyers(this)
}
