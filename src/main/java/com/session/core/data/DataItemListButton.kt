/*
 * A list row for a header button that is bound to UIItemListButton. It holds a label and a click
 * callback, and the list updater identifies it by its text.
 */
package com.session.core.data

import com.session.core.ui.UIItemListButton
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer.RegisteredView

@RegisteredView(view = UIItemListButton::class)
class DataItemListButton(var text: CharSequence, var callback:() -> Unit) : IListRequest.HeaderAware, IListRequest.IdentifiedItem {
    /**
     * The id mixes the class with the text, so two buttons with the same label get the same id.
     * The modify id also covers the callback, so swapping the callback counts as a content change.
     */
    override fun getId(): Int
        = ArgumentHasher.Get(DataItemListButton::class.java, text)
    override fun getModifyId(): Int
        = ArgumentHasher.Get(text, callback)
    override fun isHeader(): Boolean
        = true
}
