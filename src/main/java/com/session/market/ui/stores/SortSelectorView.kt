/*
 * Shows a horizontal strip of sort options on a white background, taken from a shared list whose
 * `selected` flags mark the current choice. A tap on an unselected item, or a call to toNextItem
 * or toPrevItem, goes through select. select rewrites every flag, refreshes the list, notifies
 * onItemSelected and scrolls to the new position. selectedApiSortBy mirrors the current key, so a
 * tap on the item that is already selected is ignored.
 */
package com.session.market.ui.stores

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.RelativeLayout
import com.session.core.drawable.DrawableLine
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.session.market.data.DataItemMarketPlaceSort
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR

class SortSelectorView(context: Context, private val listAdapter: ArrayList<DataItemMarketPlaceSort>): RelativeLayout(context){
    init{
        setupIgnoreSwipeable(this)
        background = DrawableUtils.Combine(ColorDrawable(Color.WHITE), DrawableLine())
    }

    private val listView = UIArrayRecycle(context)
    /**
     * Starts as the apiSortBy of the first flagged entry, or null when no entry is flagged.
     */
    private var selectedApiSortBy: String?
    val selectedData: DataItemMarketPlaceSort
    var onItemSelected: ((data: DataItemMarketPlaceSort) -> Unit)? = null

    init {
        listView.isHorizontal = true
        listView.setAdapter(listAdapter)


        selectedApiSortBy = listAdapter.firstOrNull{it.selected}?.apiSortBy
        addView(listView, LPR.create(UIItemMarketPlaceSort.itemHeight).get())

        listView.setOnItemClick { _, _, item ->
            val data = item as? DataItemMarketPlaceSort
            if(data != null && data.apiSortBy != selectedApiSortBy) {
                select(data)
            }
        }

        // Fixed at construction and left unchanged by select, so it keeps the entry that was
        // flagged first; the !! throws when no entry is flagged.
        selectedData = listAdapter.firstOrNull { it.selected }!!
    }

    val length: Int get() {
        return listAdapter.size
    }

    /**
     * Returns the position of the first flagged entry, or -1 when no entry is flagged.
     */
    val selectedIndex: Int get() {
        listAdapter.forEachIndexed { index, data ->
            if (data.selected) {
                return index
            }
        }

        return -1
    }

    fun toNextItem() {
        var index = selectedIndex + 1

        // For example, with 4 items and index 3 selected, index becomes 4 and wraps to 0.
        if (index == length) {
            index = 0
        }

        val item = listAdapter[index]

        select(item)
    }

    fun toPrevItem() {
        var index = selectedIndex - 1

        // For example, from index 0 the result -1 wraps to the last item, length - 1.
        if (index == -1) {
            index = length - 1
        }

        val item = listAdapter[index]

        select(item)
    }

    private fun select(data: DataItemMarketPlaceSort) {
        listAdapter.forEach{
            // Matching is by key rather than by identity, so every entry that shares the chosen
            // apiSortBy becomes flagged.
            it.selected = it.apiSortBy == data.apiSortBy
        }

        listView.refresh()
        selectedApiSortBy = data.apiSortBy
        onItemSelected?.invoke(data)
        // Runs after the flags are rewritten, so selectedIndex already points at the new item.
        listView.scrollToPositionWithOffsetAndDuration(selectedIndex, RealSizes.intSize100, 100f)
    }
}
