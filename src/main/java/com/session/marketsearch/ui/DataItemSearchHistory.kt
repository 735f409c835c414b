/*
 * Wraps the search history strings as a single list item drawn by UIItemSearchHistory, which
 * records the tapped entry in clickedElement.
 */
package com.session.marketsearch.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemSearchHistory::class)
class DataItemSearchHistory(val list: List<String>) : IListRequest.IdentifiedItem {

    var clickedElement: String? = null

    /**
     * The id is constant, while getModifyId changes whenever the strings change.
     */
    override fun getId(): Int = ArgumentHasher.Get("DataItemSearchHistory")
    override fun getModifyId(): Int = ArgumentHasher.Get(list)

}
