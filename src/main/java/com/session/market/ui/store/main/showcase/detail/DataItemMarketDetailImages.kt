/*
 * Holds the list-row data for a product's image gallery, rendered by UIItemMarketDetailImages. The
 * constant id allows one gallery row per list, and the modify id hashes the whole image list.
 */
package com.session.market.ui.store.main.showcase.detail

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemMarketDetailImages::class)
class DataItemMarketDetailImages(val images: List<DataItemMarketDetailImage>) : IListRequest.IdentifiedItem {
	override fun getId() = ArgumentHasher.Get("DataItemMarketDetailImages")

	override fun getModifyId() = ArgumentHasher.Get(images)
}
