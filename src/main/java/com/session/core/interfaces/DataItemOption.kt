/*
 * List row rendered by UIItemOption, showing text with an optional click action; it always reports
 * itself as a header.
 */
package com.session.core.interfaces

import android.view.View
import com.session.core.runUrl
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemOption::class)
class DataItemOption(val text: CharSequence, val listener: View.OnClickListener?): IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    /**
     * Wraps the url in a listener that runs it on each click.
     */
    constructor(text: CharSequence, url: String): this(text, View.OnClickListener { url.runUrl() })

    /**
     * Hashed from the text only, so options with equal text get the same id.
     */
    override fun getId(): Int {
        return ArgumentHasher.Get("DataItemOption", text)
    }

    override fun getModifyId(): Int = 0
    override fun isHeader(): Boolean
        = true
}
