/*
 * Search box entry whose id comes from the class alone, so every instance shares one identity, and
 * only searchText feeds the modify id.
 */
package com.session.chat.data

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem

class DataItemSearchEditor : IdentifiedItem {
    var searchText: String = ""

    override fun getId(): Int {
        return ArgumentHasher.Get(DataItemSearchEditor::class.java)
    }

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(searchText)
    }
}
