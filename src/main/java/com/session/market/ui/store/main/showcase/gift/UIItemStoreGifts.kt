/*
 * A fixed-height card holding a background bitmap view with a horizontal list of gift cells on
 * top. setData reads the item's items list, marks each entry with the grid subtype and brackets
 * them with spacer items before passing everything to the list. When there are exactly two gifts,
 * each one gets half the row width written into its data. The rounded grid frame is drawn after
 * the children.
 */
package com.session.market.ui.store.main.showcase.gift

import android.content.Context
import android.graphics.Canvas
import android.widget.LinearLayout
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.session.market.StoreGiftSubtypes
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.recycle.DataItemHorizontalSpace
import com.garraria.recycle.getFutureWidth
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.list

class UIItemStoreGifts(
    context: Context,
) : BaseViewItem<DataItemDynamic>(context) {

    /**
     * This view is added before the list, so it stays behind the cells.
     */
    private val viewBkg = BitmapPaintGetterView(context).apply {
        getter.setResource("store_gift_bkg_webp")
    }

    private val listView = UISessionRequestRecycle(context).apply {
        linearLayoutManager.orientation = LinearLayout.HORIZONTAL
        isEnabled = false
        onlyChangeAll = true

        setupIgnoreSwipeable()
    }

    //// base

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(yellowColor, AppConstKt.roundGridConst))

        // The background view is exactly the item height, and the list fills the width.
        addView(viewBkg, LPR.create(heightItemConst).get())
        addView(listView, LPR.createMW().get())
    }

    override fun setData(v: DataItemDynamic) {
        // The adapter list mixes spacer objects with gift data items.
        val items = ArrayList<Any>()

        val itemsGifts: ArrayList<DataItemDynamic>? = v.list("items")
        if (itemsGifts != null) {
            // Example of the two-gift case: with a future width of 400 and a spacer of 3, each
            // gift is 197 wide, and 3+197+197+3 fills 400. The width is written into the shared
            // item objects and read back by UIItemStoreGiftGrid.setData.
            if (itemsGifts.size == 2) {
                val spaceWidth = RealSizes.d3
                items.add(DataItemHorizontalSpace(spaceWidth))

                val width = getFutureWidth() / 2 - spaceWidth
                itemsGifts.forEach {
                    it.setInteger(width, "width")
                    it.subtype = StoreGiftSubtypes.subtypeStoreGiftGrid
                }

                items.addAll(itemsGifts)
                items.add(DataItemHorizontalSpace(spaceWidth))
            } else {
                // Any other count gets no width, so each cell uses its default width. A missing
                // list leaves the adapter empty.
                items.add(DataItemHorizontalSpace(RealSizes.d5))
                itemsGifts.forEach { it.subtype = StoreGiftSubtypes.subtypeStoreGiftGrid }
                items.addAll(itemsGifts)
                items.add(DataItemHorizontalSpace(RealSizes.d5))
            }
        }

        listView.setAdapter(items)
    }

    //// draw

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        AppConstKt.drawGridRound(canvas, this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is fixed at heightItemConst whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(heightItemConst))
    }

    companion object {
        /**
         * UIItemStoreGiftGrid uses this same constant for its height.
         */
        val heightItemConst = GiftCard.heightConst + RealSizes.d60
        /**
         * This is the rounded background color shared with UIItemStoreGift.
         */
        const val yellowColor = -78023
    }
}
