/*
 * Serves counter items to a horizontal recycler as an endless loop: any non-empty list reports
 * Int.MAX_VALUE positions, and binding folds each position back onto the list.
 */
package com.session.tasks.ui.counters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.session.tasks.data.DataItemCountersNew
import com.session.tasks.ui.UIItemCounterNew
import com.garraria.updater.DataResultDynamic.DataItemDynamic

class ItemCountersAdapter : RecyclerView.Adapter<ItemCounterViewHolder>() {
    var list = ArrayList<DataItemDynamic>()
        private set

    fun setData(cs: DataItemCountersNew) {
        // Takes the incoming list by reference, then redraws all rows.
        list = cs.items
        notifyDataSetChanged()
    }

    // Endless list: positions wrap around the items
    override fun getItemCount(): Int {
        return if (list.size != 0) Int.MAX_VALUE else 0
    }

    override fun onBindViewHolder(holder: ItemCounterViewHolder, position: Int) {
        // With 3 items, position 7 binds item 7 % 3 = 1.
        holder.setData(list[position % list.size])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemCounterViewHolder {
        val bitmap = UIItemCounterNew.bitmap
        return ItemCounterViewHolder(UIItemCounterNew(parent.context))
    }
}
