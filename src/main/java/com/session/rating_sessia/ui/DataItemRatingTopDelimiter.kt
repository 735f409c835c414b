/*
 * Delimiter entry for UIItemRatingTopDelimiter, identified by a tagged hash of index. Its constant
 * modify id never reports a change.
 */
package com.session.rating_sessia.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemRatingTopDelimiter::class)
class DataItemRatingTopDelimiter(private val index: Int): IListRequest.IdentifiedItem {
    override fun getId() = ArgumentHasher.Get("DataItemRatingTop", index)
    override fun getModifyId() = 0
}
