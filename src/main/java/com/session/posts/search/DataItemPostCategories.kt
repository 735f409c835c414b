/*
 * Holds the selected category and optional category data for a list row flagged as a header; its
 * view is registered in a companion init.
 */
package com.session.posts.search

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPostCategories(
    var selection: Int?,
    var data: DataResultDynamic?
) : IListRequest.IdentifiedItem, IListRequest.HeaderAware {

    companion object {
        init {
            ListVisualizer.Register(DataItemPostCategories::class.java) { UIItemPostCategories(it) }
        }

        val ActionSelectCategoryId = "UIItemPostCategories_ActionSelectCategoryId"
    }

    /**
     * Every instance shares this id, so new selection or data is a modification.
     */
    override fun getId(): Int = ArgumentHasher.Get("DataItemPostCategories")

    override fun getModifyId(): Int = ArgumentHasher.Get(selection, data)

    override fun isHeader(): Boolean = true
}
