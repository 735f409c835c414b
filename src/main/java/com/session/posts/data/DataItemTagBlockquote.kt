/*
 * Carries a colored quote for a list row. The class and text fix which item it is, so edited text
 * makes a new item, while a color change counts as a modification.
 */
package com.session.posts.data

import com.session.posts.ui.UIItemTagBlockquote
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemTagBlockquote::class)
class DataItemTagBlockquote: IListRequest.IdentifiedItem {

    var color: Int? = null

    var text: CharSequence? = null

    override fun getId(): Int {
        return ArgumentHasher.Get(DataItemTagBlockquote::class.java, text)
    }

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(color)
    }

}
