/*
 * A filler list row shown by UIItemPlaceholder. Its identity comes from its index, and its modify
 * id is always 0, so it never reports a change.
 */
package com.session.core.activity.pickimage

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemPlaceholder::class)
class DataItemPlaceholder(val index: Int) : IListRequest.IdentifiedItem {
    override fun getId(): Int =
        ArgumentHasher.Get(DataItemPlaceholder::class.java, index)
    override fun getModifyId(): Int =
        0
}
