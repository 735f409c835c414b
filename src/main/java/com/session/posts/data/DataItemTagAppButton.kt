/*
 * Holds the strings for one button item in a list, tied to its view by annotation. Its identity
 * comes from the class and name, while value, price and label decide when it changed.
 */
package com.session.posts.data

import com.session.posts.ui.UIItemTagPostButton
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemTagPostButton::class)
class DataItemTagAppButton: IListRequest.IdentifiedItem {

    var value: String? = null
    var label: String? = null
    var price: String? = null
    var name: String? = null

    override fun getId(): Int {
        return ArgumentHasher.Get(DataItemTagAppButton::class.java, name)
    }

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(value, price, label)
    }
}
