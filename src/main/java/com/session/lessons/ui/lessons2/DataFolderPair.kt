/*
 * Groups up to two dynamic folder items into one list row drawn by UIItemFolderPair. Callers add
 * items until isFull, and the row's ids are then derived from the items it holds.
 */
package com.session.lessons.ui.lessons2

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemFolderPair::class)
class DataFolderPair : IListRequest.IdentifiedItem {
  companion object {
    const val ActionClickFolder = "ActionLessonsV2Folder"
  }

  val list: ArrayList<DataResultDynamic.DataItemDynamic> = ArrayList<DataResultDynamic.DataItemDynamic>()

  fun addItem(item: DataResultDynamic.DataItemDynamic) {
    // Once two items are held, any further item is dropped without notice.
    if (isFull) return
    list.add(item)
  }

  fun getFolderId(index: Int): Int? {
    val item = list.getOrNull(index)
    return item?.getInteger(null, "id")
  }

  override fun getId(): Int {
    // Hashing the class with the list of item ids makes the row id follow which folders it holds
    // and in what order.
    return ArgumentHasher.Get(DataFolderPair::class.java, list.map { it.getInteger(0, "id") })
  }

  override fun getModifyId(): Int {
    return ArgumentHasher.Get(list.map { it.getModifyId() })
  }

  // A pair holds at most two folders
  val isFull: Boolean
    get() = list.size == 2
}
