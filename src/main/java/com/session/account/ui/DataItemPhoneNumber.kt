/*
 * List item holding one phone number, shown by UIItemPhoneNumber; its id hashes a fixed name
 * string together with the number, and its modify id is always zero.
 */
package com.session.account.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemPhoneNumber::class)
class DataItemPhoneNumber(val number: String) : IListRequest.IdentifiedItem {
    override fun getId(): Int {
        return ArgumentHasher.Get("DataItemPhoneNumber", number)
    }

    override fun getModifyId(): Int {
        return 0
    }
}
