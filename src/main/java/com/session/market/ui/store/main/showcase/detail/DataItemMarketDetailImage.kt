/*
 * Holds the list-row data for one product image, rendered by UIItemMarketDetailImage. Row identity
 * is fixed by goodsId, while changes to the URL, fit flag or name alter the modify id and trigger
 * a rebind.
 */
package com.session.market.ui.store.main.showcase.detail

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemMarketDetailImage::class)
class DataItemMarketDetailImage(
	private val goodsId: Int,
	val imageUrl: String?,
	val name: String?,
	val isFitImage: Boolean,
) : IListRequest.IdentifiedItem {
	override fun getId() = ArgumentHasher.Get("DataItemMarketDetailImage", goodsId)

	override fun getModifyId() = ArgumentHasher.Get(imageUrl, isFitImage, name)
}
