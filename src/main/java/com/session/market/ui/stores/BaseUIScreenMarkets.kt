/*
 * Base screen for a two-column grid of markets or categories loaded by an IListRequest. Subclasses
 * supply the request arguments and handle a selection in onSelect. The grid builds its items
 * through createList from the request's cached data. An empty result with a cache present becomes
 * a single "no data" item carrying the last error. The companion registers the row view for the
 * showcase subtype once per process.
 */
package com.session.market.ui.stores

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.getLastErrorStringForDomain

@Keep
abstract class BaseUIScreenMarkets(context: Context, val request: IListRequest) : BaseScreen(context), IScreenGetUrl
{
    // This is the height of a spacer inserted above the items; 0 means no spacer.
    protected var topItemsOffset = 0
    protected var listView: UISessionRequestRecycle
    // Set only by the secondary constructor or setNewArgs; reading it after the primary
    // constructor alone throws.
    protected lateinit var args: Array<Any?>

    init
    {
        listView = getUIRecycle(this).also {
            it.setGrid(2)
            // The list items are built on request from the current arguments, not from a fixed
            // array.
            it.setCustomGetListFunction { _, a ->
                val list = createList(a)

                // A "no data" item is shown only when a cached response exists, so an empty list
                // while the first load is still pending shows nothing.
                if (list.isEmpty() && (request as RequestDynamic).hasCache(*a))
                    list.add(getNoDataItem((request as Request<*>).getLastErrorStringForDomain(*a)))

                list
            }
            // Taps on items without an integer "id" are ignored.
            it.setOnItemClick { v, pos, d ->
                (d as? DataItemDynamic)?.getInteger(null, "id")?.let { id ->
                    onSelect(id, d as DataItemDynamic)
                }
            }
        }
    }

    constructor(context: Context, request: IListRequest, args: Array<Any?>) : this(context, request)
    {
        this.args = args
        // The nullable array is cast to a non-null array and spread as the request arguments.
        listView.setData(request, *(args as Array<Any>))
    }

    open fun createList(args: Array<Any?>): ArrayList<Any>
    {
        val list = ArrayList<Any>()
        (request as RequestDynamic).getCacheData(*args)?.createList("id", "items", "SubtypeMarketRequestMarketShowcaseV2")?.forEach { i ->
            val item = i as DataItemDynamic
            item.setItemOffset(AppConst.GridPadding1)
            // An item with no "store_count" counts as 1 and is kept; only a count of 0 or less
            // hides it.
            if (item.getInteger(1, "store_count") > 0)
                list.add(item)
        }
        // The spacer is added only when there are real items, so an empty grid gets no top gap.
        if (topItemsOffset > 0 && list.isNotEmpty())
            list.add(0, DataItemSpace(topItemsOffset))
        return list
    }

    open fun getNoDataItem(errorString: String?): Any = DataItemNoDataFix(errorString ?: getStr("no_data"))

    abstract fun onSelect(id: Int, data: DataItemDynamic)

    protected fun setNewArgs(args: Array<Any?>)
    {
        this.args = args
        // New arguments are bound and a reload is started straight away.
        listView.setData(request, *(args as Array<Any>))
        listView.requestUpdate()
    }

    companion object
    {
        // The flag keeps the subtype from being registered twice when registerMarketItem is also
        // called from outside the companion.
        private var isMarketItemRegistered = false

        fun registerMarketItem()
        {
            if (!isMarketItemRegistered)
            {
                ListVisualizer.Register("SubtypeMarketRequestMarketShowcaseV2") { UIItemStoreMarketOrCategory(it) }
                isMarketItemRegistered = true
            }
        }

        init
        {
            registerMarketItem()
        }
    }
}
