/*
 * Holds the chosen category id and category data for a picker row; its view is registered when the
 * class is initialized.
 */
package com.session.posts.search

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemChooseCategory(val selectedId: Int?, val categories: DataResultDynamic) : IListRequest.IdentifiedItem{

    companion object {
        init {
            ListVisualizer.Register(DataItemChooseCategory::class.java) { UIItemChooseCategory(it) }
        }
    }

    /**
     * Every instance shares this id, so selection changes show as modifications.
     */
    override fun getId(): Int = ArgumentHasher.Get("DataItemChooseCategory")

    override fun getModifyId(): Int = ArgumentHasher.Get(selectedId, categories)
}
