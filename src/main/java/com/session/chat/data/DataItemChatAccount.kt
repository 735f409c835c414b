/*
 * Chat account entry whose identity is hashed from a fixed tag and user_id only, while getModifyId
 * hashes fio, photo, phone, contact and isSelected, so toggling selection changes the modify id
 * but not the id.
 */
package com.session.chat.data

import com.session.core.data.DataResultContacts
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem

class DataItemChatAccount : IdentifiedItem {
    var user_id: Int? = null
    var fio: String? = null
    var photo: String? = null
    var phone: String? = null
    var contact: DataResultContacts.DataContact? = null
    var isSelected = false
    override fun getId(): Int {
        return ArgumentHasher.Get("DataItemChatAccount", user_id)
    }

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(fio, photo, phone, contact, isSelected)
    }

    override fun toString(): String {
        return "${getId()} $user_id $fio $phone $isSelected"
    }
}
