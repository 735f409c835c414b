/*
 * Holds the list-row data for a text line with an optional right-hand text, rendered by
 * UIItemMarketDetailText. The id combines goodsId and textId, so several texts of one product stay
 * distinct rows.
 */
package com.session.market.ui.store.main.showcase.detail

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemMarketDetailText::class)
class DataItemMarketDetailText(
	private val goodsId: Int,
	private val textId: Int,
	val text: CharSequence,
	val textRight: CharSequence? = null,
) : IListRequest.IdentifiedItem {
	override fun getId() = ArgumentHasher.Get("DataItemMarketDetailText", goodsId, textId)

	override fun getModifyId() = ArgumentHasher.Get(text, textRight)
}
