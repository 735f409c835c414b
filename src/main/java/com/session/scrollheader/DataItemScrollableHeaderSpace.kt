/*
 * A header-aware list item that reserves `space` pixels at the top of a list; the companion
 * registers it with ListVisualizer so that UIItemScrollableHeaderSpace renders it. Identity hashes
 * a fixed string with cellId, and only a change in space marks the item as modified.
 */
package com.session.scrollheader

import com.session.core.interfaces.IDataItemScrollableHeaderSpace
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemScrollableHeaderSpace(
    private val cellId: Int,
    override val space: Int,
) : IDataItemScrollableHeaderSpace, IListRequest.IdentifiedItem, IListRequest.HeaderAware {

    override fun getId(): Int = ArgumentHasher.Get(
        "DataItemScrollableHeaderSpace",
        cellId
    )

    override fun getModifyId(): Int = ArgumentHasher.Get(
        space
    )

    override fun isHeader(): Boolean = true

    companion object {
        init {
            ListVisualizer.Register(DataItemScrollableHeaderSpace::class.java) { UIItemScrollableHeaderSpace(it) }
        }
    }

}
