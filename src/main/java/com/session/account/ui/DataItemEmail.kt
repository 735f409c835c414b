/*
 * List item holding one email address, shown by UIItemEmail; its id hashes the class together with
 * the address, and its modify id is always zero.
 */
package com.session.account.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemEmail::class)
class DataItemEmail(val email: String) : IListRequest.IdentifiedItem {
    override fun getId(): Int {
        return ArgumentHasher.Get(DataItemEmail::class.java, email)
    }

    override fun getModifyId(): Int {
        return 0
    }
}
