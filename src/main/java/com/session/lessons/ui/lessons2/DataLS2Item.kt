/*
 * Holds one folder's id, image, title and options. The row id is the folderId itself, and the
 * modify id is always 0.
 */
package com.session.lessons.ui.lessons2

import com.garraria.updater.IListRequest

class DataLS2Item(val folderId: Int, val image: String, val title: String, val options: String?): IListRequest.IdentifiedItem {
    override fun getId() = folderId
    override fun toString(): String {
        return "Id: $folderId\nImage: $image\nTitle: $title\nOptions: $options"
    }

    override fun getModifyId(): Int {
        return 0
    }
}
