/*
 * Wraps one category's data and the current selection for a list row, with its view registered in
 * a companion init.
 */
package com.session.posts.search

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPostCategory(var selection: Int?, var data: DataResultDynamic) : IListRequest.IdentifiedItem {

    companion object {
        init {
            ListVisualizer.Register(DataItemPostCategory::class.java) {
                UIItemPostCategory(
                    it
                )
            }
        }
    }


    /**
     * The id comes from the integer under "id" in data, so rows for different categories stay
     * distinct.
     */
    override fun getId(): Int = ArgumentHasher.Get("DataItemPostCategory", data.getInteger(null, "id"))

    override fun getModifyId(): Int = ArgumentHasher.Get(selection, data)
}
