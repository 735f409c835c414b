/*
 * Builds a featured-goods block for one market: a title with a horizontal list of that market's
 * showcase goods below it. The list loads from MarketApi.marketShowcase using the market id. Its
 * custom get-list function rewrites each dynamic item so it renders through the
 * companion-registered subtype and carries the market's id, show code and currency. Spacers are
 * placed between the items. The block measures to zero height while the cached showcase holds no
 * items, and handle asks for a new layout after the list's own events, so the height is checked
 * again.
 */
package com.session.market.ui.store.main.basket

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.session.core.extensions.Args
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.ui.UISessionRequestRecycle
import com.session.market.api.MarketApi
import com.session.market.ui.store.main.showcase.UIItemGoodsMarket
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.recycle.DataItemHorizontalSpace
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.BaseBindedViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@SuppressLint("ResourceType")
class UIItemBasketRecommendedList(
    context: Context,
    private val market: DataResultDynamic,
    private val listActions: HashMap<String, UIArrayRecycle.DataClickListener2<Any>>?
) : BaseBindedViewItem<Unit>(context) {

    /**
     * These args are the market id (0 if missing) plus true. The same args feed both the fetch and
     * the cache lookup in onMeasure, so the two must stay in step.
     */
    private val showcaseArgs = Args(market.getInteger(0, "id"), true)

    companion object {
        init {
            // The registered subtype name must equal the one assigned to items in
            // customGetListFunction. Each cell's width is set to its height divided by 1.7. For
            // example, a 280 px height gives a 164 px width after toInt.
            ListVisualizer.Register("SubtypeGoodsHorizontalRequestMarketShowcaseV2") {
                object : UIItemGoodsMarket(it) {
                    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                        super.onMeasure(
                            getMeasureSpec(
                                (getMeasureSize(heightMeasureSpec) / 1.7).toInt()
                            ),
                            heightMeasureSpec
                        )
                    }
                }
            }
        }
    }

    internal val listView = UISessionRequestRecycle(context).apply {
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        isEnabled = false
        tag = market

        // Only DataItemDynamic entries are kept, and anything else is dropped. Each kept item is
        // preceded by a RealSizes.d8 spacer, and one trailing spacer closes a non-empty list. So n
        // items yield 2n+1 entries, and an empty result stays empty.
        customGetListFunction = { request: IListRequest, args: Array<Any?> ->
            val result = ArrayList<Any>()
            val list = request.getList(*args)
            for (i in list) {
                if (i is DataResultDynamic.DataItemDynamic) {
                    i.subtype = "SubtypeGoodsHorizontalRequestMarketShowcaseV2"
                    i.setInteger(market.getInteger(0, "id"), "marketId")
                    i.setString(market.getString(null, "cv_showcode"), "cv_showcode")
                    i.setString(market.getString(null, "currency"), "currency")
                    result.add(DataItemHorizontalSpace(RealSizes.d8))
                    result.add(i)
                }
            }
            if (result.isNotEmpty()) {
                result.add(DataItemHorizontalSpace(RealSizes.d8))
            }
            result
        }

        setActions(listActions)
        setData(MarketApi.marketShowcase, *showcaseArgs)
        onlyChangeAll = true
        // requestUpdate runs last, after the actions, data source, args and onlyChangeAll have
        // been set.
        requestUpdate()
    }

    init {
        val text = TextView(context).apply {
            id = 1010
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 17, Color.BLACK)
            gravity = Gravity.CENTER_VERTICAL
            text = getStr("featured_goods")
        }
        // The list is placed below the title through the title's fixed id 1010, which is why the
        // TextView is given an id.
        addView(text, LPR.create(RealSizes.d54).marginLeft(RealSizes.d16).get())
        addView(listView, LPR.create(RealSizes.d280).below(text.id).get())
    }

    override fun setData(data: Unit) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The count comes from the cached showcase response, not from the list view. If there is
        // no cache or no items, the block collapses to zero height; otherwise the parent's height
        // spec passes through.
        val amountOfItems =
            MarketApi.marketShowcase.getCacheData(*showcaseArgs)
                ?.getLength(0, "items") ?: 0

        super.onMeasure(
            widthMeasureSpec,
            if (amountOfItems == 0) getMeasureSpec(0) else heightMeasureSpec
        )
    }

    override fun handle(integer: Int, o: Any?) {
        // Only events accepted by isMyOKEvent trigger a relayout, so onMeasure re-reads the cache.
        if (listView.isMyOKEvent(integer, o)) {
            requestLayout()
        }
    }
}
