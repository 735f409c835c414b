/*
 * Pairs one dynamic data item with its history state for UIItemRatingTypeSum. The id tags data.id,
 * while the modify id and toString defer to the data, so a change in state alone leaves the modify
 * id unchanged.
 */
package com.session.rating_sessia.ui

import com.session.core.interfaces.IRatingSessiaHelper
import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemRatingTypeSum::class)
class DataItemRatingTypeSum(
    val data: DataResultDynamic.DataItemDynamic,
    val state: IRatingSessiaHelper.DataRatingHistoryState
): IListRequest.IdentifiedItem {
    override fun getId() = ArgumentHasher.Get("DataItemRatingTypeSum", data.id)

    override fun getModifyId() = data.getModifyId()

    override fun toString(): String {
        return data.toString()
    }
}
