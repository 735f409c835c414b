/*
 * Wraps a basket item as a read-only receipt row, drawn by UIItemReceiptRow.
 */
package com.session.market.data

import com.session.market.ui.store.main.orders.UIItemReceiptRow
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemReceiptRow::class)
class DataBasketNewItemStatic(val item: DataBasketNewItem) : IdentifiedItem {

	var currency_cv:String? = null

	override fun getId() = ArgumentHasher.Get(javaClass, item.id)
	
	/**
	 * A currency_cv change alone is enough to rebind the row, even if the wrapped item is
	 * unchanged.
	 */
	override fun getModifyId() = ArgumentHasher.Get(item.modifyId, currency_cv)
}
