/*
 * Shows a horizontal strip of category chips on a white background combined with a DrawableLine.
 * setData builds the rows and hands them to the recycler. The order is a leading spacer, an "all"
 * entry, one entry per category with stores, and a trailing spacer. A click on an entry goes to
 * onItemSelected when it is set, and is raised as an action otherwise.
 */
package com.session.posts.search

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.session.core.drawable.DrawableLine
import com.session.core.extensions.getStr
import com.session.core.extensions.performAction
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.recycle.DataItemHorizontalSpace
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

import java.util.ArrayList

class UIItemPostCategories(context: Context) : BaseViewItem<DataItemPostCategories>(context) {

    companion object {

        /**
         * This item is shared by every instance and sets only a name, with no id, so its chip uses
         * whatever id the item lookup returns for a missing field.
         */
        private val dataAll = DataResultDynamic.DataItemDynamic().apply {
            setString(getStr("ui_charts_period_all"), "name")
        }

    }

    var onItemSelected: ((DataItemPostCategory) -> Unit)? = null

    private val listView = UIArrayRecycle(context)

    init {
        listView.apply {
            setHorizontal(true)
            // When a listener is set, clicks on spacer items are dropped by the cast. Without a
            // listener, the raw item is passed to the action as it is.
            setOnItemClick { view, i, item ->
                // Without a listener the selection is sent up as an action
                onItemSelected
                    ?.also { callback ->
                        (item as? DataItemPostCategory)?.let { callback(it) }
                    }
                    ?: this@UIItemPostCategories.performAction(DataItemPostCategories.ActionSelectCategoryId, item)
            }
        }

        setupIgnoreSwipeable()
        background = DrawableUtils.Combine(ColorDrawable(Color.WHITE),
                                           DrawableLine())

        // The strip's height, d50, matches the fixed height that UIItemPostCategory measures for
        // each chip.
        addView(listView, LPR.create(RealSizes.d50).get())
    }

    override fun setData(data: DataItemPostCategories) {
        // Each entry is given the same selection so that it can decide for itself whether it is
        // checked.
        val list = ArrayList<Any>()
        list.add(DataItemHorizontalSpace(RealSizes.d5))
        list.add(DataItemPostCategory(data.selection, dataAll))
        // If data.data is null, only the spacers and the "all" entry remain. A missing store_count
        // reads as 0, so such categories are skipped just like ones with zero stores.
        data.data?.itterate("items") {
            val storeCount = it.getInteger(0, "store_count")
            if (storeCount > 0) {
                // Each kept entry holds its own copy of the item rather than the iterated one.
                list.add(DataItemPostCategory(data.selection, it.copy()))
            }
        }
        list.add(DataItemHorizontalSpace(RealSizes.d5))

        listView.setAdapter(list)
    }

}
