/*
 * Wraps a chat account; the id combines a fixed tag with the wrapped account's id, or null when
 * there is none, and the modify id hashes the account object.
 */
package com.session.chat.data

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest.IdentifiedItem

class DataItemSelectedChatAccount : IdentifiedItem {
    var account: DataItemChatAccount? = null
    override fun getId(): Int {
        return ArgumentHasher.Get("DataItemSelectedChatAccount", account?.getId())
    }

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(account)
    }
}
