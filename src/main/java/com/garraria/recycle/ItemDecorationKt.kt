/*
 * Computes item spacing for UIArrayRecycle from each item's OffsetProvider data. The outer offset
 * goes on list edges, and the between offset is split into halves on both neighbours.
 * calculateDecoration stores the rect it computes in view tags and reuses them when the adapter
 * position is unknown. getFutureWidth predicts an item's width from the screen width with the same
 * offsets.
 */
@file:JvmName("ItemDecorationKt")

package com.garraria.recycle

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garraria.Logger
import com.garraria.ScreenUtils
import com.garraria.recycle.UIArrayRecycle.ItemAdapter
import com.garraria.updater.IListRequest.IDataOffsetAdvanced
import com.garraria.updater.IListRequest.OffsetProvider
import com.garraria.updater.ListVisualizer.ListItemView
import java.lang.ref.WeakReference

internal fun UIArrayRecycle.calculateDecoration(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State?,
) {
    try {
        // Only OffsetProvider data gets offsets; for any other item outRect is left unchanged.
        val data = view.getTag(ItemAdapter.DATA)
        if (data is OffsetProvider) {
            var position = parent.getChildAdapterPosition(view)
            // -1 means RecyclerView has no adapter position for the view, so the data is searched
            // in the filtered list instead.
            if (position == -1){
                position = adapter.filteritems.indexOf(data)
            }
            if (position == -1){
                //Position unknown: reuse the offsets stored on the view
                try {
                    outRect.top = (view.getTag(ItemAdapter.TOP) as? Int) ?: 0
                    outRect.bottom = (view.getTag(ItemAdapter.BOTTOM) as? Int) ?: 0
                    outRect.left = (view.getTag(ItemAdapter.LEFT) as? Int) ?: 0
                    outRect.right = (view.getTag(ItemAdapter.RIGHT) as? Int) ?: 0
                }catch (ex : Exception){
                    ex.printStackTrace()
                }
            }else {
                val offset = data.itemOffset
                // Without IDataOffsetAdvanced, the between offset falls back to the outer offset.
                val offset2 = (if (data is IDataOffsetAdvanced) data else null)?.itemBetweenOffset ?: offset
                val manager = linearLayoutManager
                if (manager is GridLayoutManager) {
                    val spans = manager.spanCount
                    val lookup = manager.spanSizeLookup
                    val count = adapter.filteritems.size
                    val fullIndex = lookup.getSpanIndex(position, spans)
                    val spanSize = lookup.getSpanSize(position)
                    // index counts columns in units of this item's span size, and columns is how
                    // many such items fit in a row: with 4 spans, span size 2 and span index 2,
                    // index is 1 and columns is 2.
                    val index = fullIndex / spanSize
                    val columns = spans / spanSize
                    // position minus its column gives the row's first position; when that equals
                    // firstPositionInAdapter, the item is in the top row and gets the full outer
                    // offset.
                    if (firstPositionInAdapter + index == position) {
                        outRect.top = offset
                    }else {
                        // position - 1 - index is the last item of the previous row. If its span
                        // size differs and the flag is set, the full gap goes above this row.
                        if (lookup.getSpanSize(position - 1 - index) != spanSize && hasBigOffsetBetweenDifferentSpansAlgorithm) {
                            outRect.top = offset2
                        } else {
                            outRect.top = offset2 / 2
                        }
                    }
                    // position + columns - index is the first position of the next row; with 5
                    // items, 2 columns, position 4 and index 0 it is 6, so this is the last row.
                    if (position + columns - index >= count) {
                        outRect.bottom = offset
                    } else {
                        outRect.bottom = offset2 / 2
                    }

                    // Each span gets an equal share of the between gap. With 2 spans, offset 16
                    // and offset2 8, spaceSpan is 4: the left column gets 16 left and 4 right, and
                    // the right column gets 4 left and 16 right, so the columns are 8 apart.
                    val spaceSpan = offset2.toFloat() / spans
                    val endSpan =
                        (if (fullIndex + spanSize == spans) offset.toFloat() else spaceSpan * (fullIndex + spanSize))
                    val startSpan =
                        if (fullIndex == 0) offset.toFloat() else (spans - fullIndex) * spaceSpan
                    outRect.left = startSpan.toInt()
                    outRect.right = endSpan.toInt()
                } else {
                    // Neighbours each give half of offset2, so two items sit offset2 apart;
                    // integer division makes an odd value such as 9 give 4 + 4.
                    if (position == 0) {
                        outRect.top = offset
                    } else {
                        outRect.top = offset2 / 2
                    }
                    outRect.left = offset
                    outRect.right = offset
                    if (position == adapter.filteritems.size - 1) {
                        outRect.bottom = offset
                    } else {
                        outRect.bottom = offset2 / 2
                    }
                }
                // Stored so a later call made while the position is unknown can reuse the same
                // rect.
                view.setTag(ItemAdapter.TOP, outRect.top)
                view.setTag(ItemAdapter.BOTTOM, outRect.bottom)
                view.setTag(ItemAdapter.LEFT, outRect.left)
                view.setTag(ItemAdapter.RIGHT, outRect.right)
            }
        }
    } catch (ex: Exception) {
        // Any failure is logged, and outRect keeps whatever was set before the exception.
        Logger.send("ErrorItemDecoration", ex)
    }
}

internal fun ListItemView<*>.getFutureWidth(): Int {
    // Non-View items, items with no data and items whose parent reference is gone or cleared all
    // report 0.
    if (this !is View){
        return 0
    }
    val data = getTag(ItemAdapter.DATA) ?: return 0
    val array = (getTag(ItemAdapter.PARENT) as? WeakReference<*>)?.get() as UIArrayRecycle? ?: return 0
    val offset = (data as? OffsetProvider)?.itemOffset ?: 0
    val offset2 = if (data is OffsetProvider) ((if (data is IDataOffsetAdvanced) data else null)?.itemBetweenOffset ?: offset) else 0
    // Uses the screen width, not the measured width of the parent list.
    val width = ScreenUtils.getW().toInt()
    if (array.linearLayoutManager is GridLayoutManager){
        val manager = array.linearLayoutManager as GridLayoutManager
        val spans = manager.spanCount
        val index = array.adapter.filteritems.indexOf(data)
        val spanSize = manager.spanSizeLookup.getSpanSize(index)
        // With width 1080, offset 16, offset2 8 and 3 spans, one span is (1080 - 32 - 16) / 3 =
        // 344, and span size 2 gives 344 * 2 + 8 = 696; integer division drops any remainder.
        return ((width - offset * 2 - (spans - 1) * offset2) / spans) * (spanSize) + (spanSize-1) * offset2
    }else{
        // A linear list item spans the screen minus both outer offsets: 1080 - 32 = 1048.
        return width - offset * 2
    }
}

/**
 * Property form of getFutureWidth.
 */
internal val ListItemView<*>.futureWidth: Int
    @JvmName("futureWidthOf") get() = getFutureWidth()
