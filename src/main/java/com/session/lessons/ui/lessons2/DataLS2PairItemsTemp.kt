/*
 * Collects up to two DataLS2Item folders into one row shown by UIItemFolderPair, with position
 * lookups for each folder's id and title.
 */
package com.session.lessons.ui.lessons2

import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemFolderPair::class)
class DataLS2PairItemsTemp : IListRequest.IdentifiedItem {
    companion object {
         const val actionFirstFolder = "actionFirstFolder"
         const val actionSecondFolder = "actionSecondFolder"
    }

    val pair = ArrayList<DataLS2Item>()
    var isFull = false

    fun addItem(item: DataLS2Item) {
        if (isFull) return
        pair.add(item)
        // The flag turns true on the second add, so any later items are ignored.
        if (pair.size > 1) isFull = true
    }

    fun getFolderId(index: Int): Int? {
        // An out-of-range index, such as 1 when only one item is held, gives null.
        return if(index < pair.size) pair[index].folderId else null
    }

    fun getFolderTitle(index: Int): String? {
        return pair.getOrNull(index)?.title
    }

    override fun toString(): String {
        return "Item1: ${pair[0]}\nItem2: ${pair[1]}"
    }

    override fun getId() = 0

    override fun getModifyId() = 0

}
