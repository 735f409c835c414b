/*
 * Data for a list item that shows a "no data" badge with an optional title, message and click
 * listener. The companion's init block registers UIItemNoDataTextBadge as its view the first time
 * this class is initialized.
 */
package com.session.core_ui.items

import android.view.View
import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemNoDataTextBadge (
    val title :String?,
    val message: String?,
    val topOffset: Int = RealSizes.d32,
    val listener: View.OnClickListener?,
) : IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    override fun isHeader(): Boolean = true

    /**
     * Any change to the title, message, listener or offset changes this hash.
     */
    override fun getModifyId(): Int =
        ArgumentHasher.Get(title, message, listener, topOffset)
    /**
     * Every instance returns the same id, so identity never depends on content.
     */
    override fun getId(): Int =
        -0x16894ed2

    companion object {
        init {
            ListVisualizer.Register(DataItemNoDataTextBadge::class.java) {
                UIItemNoDataTextBadge(it)
            }
        }
    }
}
