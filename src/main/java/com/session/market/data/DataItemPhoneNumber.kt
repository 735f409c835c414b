/*
 * A list row item holding a phone number and title. Its identity hashes the class, title and
 * number together, and its modify id never changes.
 */
package com.session.market.data

import com.session.market.ui.UIItemPhoneNumber
import com.garraria.ArgumentHasher
import com.garraria.updater.ListVisualizer.RegisteredView
import com.garraria.updater.IListRequest.IdentifiedItem

@RegisteredView(view = UIItemPhoneNumber::class)
class DataItemPhoneNumber(
    val number: String,
    val title: String,
) : IdentifiedItem {

    override fun getId(): Int = ArgumentHasher.Get(DataItemPhoneNumber::class.java, title, number)

    override fun getModifyId(): Int = 0
}
