/*
 * Holds one counter view for the recycler and passes each bound item directly to that view's
 * setData.
 */
package com.session.tasks.ui.counters

import androidx.recyclerview.widget.RecyclerView
import com.session.tasks.ui.UIItemCounterNew
import com.garraria.updater.DataResultDynamic.DataItemDynamic

class ItemCounterViewHolder(private val view: UIItemCounterNew) : RecyclerView.ViewHolder(view) {
    fun setData(c: DataItemDynamic) {
        view.setData(c)
    }
}
