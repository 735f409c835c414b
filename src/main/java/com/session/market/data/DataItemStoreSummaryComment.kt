/*
 * A single comment row whose id depends only on its class, so it always counts as the same row,
 * while edits to comment change its modify id.
 */
package com.session.market.data

import com.session.market.ui.tunnel.summary.UIItemStoreSummaryComment
import com.garraria.ArgumentHasher
import com.garraria.updater.ListVisualizer.RegisteredView
import com.garraria.updater.IListRequest.IdentifiedItem

@RegisteredView(view = UIItemStoreSummaryComment::class)
class DataItemStoreSummaryComment() : IdentifiedItem {

    var comment = ""

    override fun getId(): Int = ArgumentHasher.Get(DataItemStoreSummaryComment::class.java)

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(comment)
    }
}
