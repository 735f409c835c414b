/*
 * List entry for UIItemRatingHistoryMore, identified by a tagged hash of typeSumId. Only
 * isLastItem feeds the modify id.
 */
package com.session.rating_sessia.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemRatingHistoryMore::class)
class DataItemRatingHistoryMore(val typeSumId: Int, val isLastItem: Boolean): IListRequest.IdentifiedItem {
    override fun getId() = ArgumentHasher.Get("DataItemRatingHistoryMore", typeSumId)

    override fun getModifyId() = isLastItem.hashCode()
}
