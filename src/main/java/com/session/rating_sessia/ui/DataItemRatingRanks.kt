/*
 * List entry for UIItemRatingRanks, identified by the user rating's integer id. A change in either
 * the ranks or the user rating alters the modify id.
 */
package com.session.rating_sessia.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemRatingRanks::class)
class DataItemRatingRanks(val ranks: DataResultDynamic, val userRating: DataResultDynamic.DataItemDynamic): IListRequest.IdentifiedItem {
    override fun getId() = ArgumentHasher.Get("DataItemRatingRanks", userRating.getInteger(null, "id"))

    override fun getModifyId() = ArgumentHasher.Get(ranks, userRating)
}
