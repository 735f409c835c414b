/*
 * Describes one folder's header row: getId depends only on the class and folderId, while
 * getModifyId hashes every displayed field, so the id stays fixed while the modify id follows any
 * shown change.
 */
package com.session.lessons.ui.lessons2

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemFolderHeader::class)
class DataFolderHeader(val folderId: Int, val name: String, val description: String?, val image: String?, val isPassed: Boolean, val totalLessonCount: Int, val wholesalePrice: Int, val sumLessonPrice: Int) : IListRequest.IdentifiedItem {
    override fun getId(): Int {
        return ArgumentHasher.Get(DataFolderHeader::class.java, folderId)
    }

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(name, description, image, isPassed, totalLessonCount, wholesalePrice, sumLessonPrice)
    }
}
