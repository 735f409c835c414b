/*
 * Entry for UIItemRatingTypeSumProgress, identified by a tagged hash of index. Its modify id is
 * fixed at 0, so it never reports a change.
 */
package com.session.rating_sessia.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemRatingTypeSumProgress::class)
class DataItemRatingTypeSumProgress(private val index: Int): IListRequest.IdentifiedItem {
    override fun getId() = ArgumentHasher.Get("DataItemRatingTypeSumProgress", index)
    override fun getModifyId() = 0
}
