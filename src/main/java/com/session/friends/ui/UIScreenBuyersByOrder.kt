/*
 * Lists the buyers of one order in two tabs, both fed by the same market request; the second
 * list's arguments add a true flag. Each list builds its rows only from the request's cached
 * dynamic result: it copies the list, sets a card subtype and grid offset on dynamic items, and
 * posts the cached count into its own tab title. Attaching the screen refreshes both lists. A tab
 * change closes search and clears both filters, while setFilter reaches only the visible tab.
 */
package com.session.friends.ui

import android.content.Context
import com.session.core.AppConst
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataTab
import com.session.core.extensions.getStr
import com.session.core.extensions.postMainThread
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UITabbedScreenOld
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenFilterAction
import com.session.core.ui.shell.nav.closeSearch
import com.session.core.ui.shell.nav.setDefaultFilter
import com.garraria.updater.DataResultDynamic
import java.util.Locale

class UIScreenBuyersByOrder(context: Context, private val orderId: Int) : UITabbedScreenOld(context),
    IScreenFilter, IScreenFilterAction {
    private val listViewAll: UISessionRequestRecycle
    private val listViewFriends: UISessionRequestRecycle
    private val firstTabTitleStr: String = getStr("ui_charts_period_all").uppercase(Locale.getDefault())
    private val secondTabTitleStr: String = getStr("friends").uppercase(Locale.getDefault())


    /**
     * The creators hand back the lists built in init rather than new ones, so a tab switch keeps
     * each list's loaded data. Tab order 0 and 1 here must match the getUITextTab indices used for
     * the counts.
     */
    private fun getTabs():java.util.ArrayList<DataTab>{
        val result = arrayListOf<DataTab>()
        result.add(DataTab().apply {
            text = firstTabTitleStr
            creator = {
                listViewAll
            }
        })

        result.add(DataTab().apply {
            text = secondTabTitleStr
            creator = {
                listViewFriends
            }
        })
        return result
    }

    override fun getInAppUrl(): String {
            return "/buyers/order/$orderId"
        }

    override fun getTitle(): CharSequence? {
        return getStr("bought_in_the_last_7_days")
    }

    override fun getPlaceholder(): CharSequence? {
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both lists are refreshed, not just the visible one, so the hidden tab is loaded too.
        listViewAll.requestUpdate()
        listViewFriends.requestUpdate()
    }

    override fun onFilterAction(query: String) {
        // A non-blank query is ignored by this method.
        if (query.isBlank()){
            closeSearch(false)
        }
    }

    override fun selectTab(index: Int) {
        super.selectTab(index)
        closeSearch(false)
        // Both filters are cleared, so neither list keeps an old search after a tab change.
        listViewAll.setFilter(null)
        listViewFriends.setFilter(null)
    }

    override fun setFilter(name: String?) {
        (getTabView() as? UISessionRequestRecycle)?.let { setDefaultFilter(it, name) }
    }

    init {
        listViewAll = UISessionRequestRecycle(context).apply {
            grid = 3

            // If r is not a RequestDynamic or has no cache for args, an empty list is returned,
            // without the no-data row.
            customGetListFunction = { r, args ->
                val res = arrayListOf<Any>()

                if (r is RequestDynamic) {
                    if (r.hasCache(*args)) {
                        // Show the cached total count in the tab title
                        (r.getCacheData(*args) as DataResultDynamic?)?.let { itemData ->
                            itemData.getInteger(null, "count")?.let {
                                val count = it.toInt()
                                // The title change is posted to the main thread. For example, a
                                // cached count of 12 makes tab 0 read the uppercased first title
                                // followed by " (12)".
                                postMainThread {
                                    this@UIScreenBuyersByOrder.getUITextTab(0)?.setData("$firstTabTitleStr ($count)")
                                }
                            }

                        }

                        res.addAll(r.getList(*args))

                        // Only dynamic items get the subscribe subtype and grid offset; any other
                        // entries keep theirs.
                        res.forEach {
                            if (it is DataResultDynamic.DataItemDynamic) {
                                it.subtype = coreUiItemFriend.subtypeSubscribe
                                it.itemOffset = AppConst.GridPadding1
                            }
                        }

                        // An empty cached list becomes a single DataItemNoDataFix row, so the grid
                        // is never blank once the cache exists.
                        if (res.isEmpty()) {
                            res.add(DataItemNoDataFix())
                        }
                    }
                }

                res
            }

            setData(api.marketApi.getCustomersByOrder, *api.marketApi.ArgsGetCustomersByOrder(orderId))
            onlyChangeAll = true
        }

        listViewFriends = UISessionRequestRecycle(context).apply {
            grid = 3

            // Same flow as the first list, but it uses the friend card subtype and writes its
            // count into tab 1.
            customGetListFunction = { r, args ->
                val res = arrayListOf<Any>()

                if (r is RequestDynamic) {
                    if (r.hasCache(*args)) {
                        // Show the cached total count in the tab title
                        (r.getCacheData(*args) as DataResultDynamic?)?.let { itemData ->

                            itemData.getInteger(null, "count")?.let {
                                val count = it.toInt()
                                postMainThread {
                                    this@UIScreenBuyersByOrder.getUITextTab(1)?.setData("$secondTabTitleStr ($count)")
                                }
                            }
                        }

                        res.addAll(r.getList(*args))

                        res.forEach {
                            if (it is DataResultDynamic.DataItemDynamic) {
                                it.subtype = coreUiItemFriend.subtypeCardFriend
                                it.itemOffset = AppConst.GridPadding1
                            }
                        }

                        if (res.isEmpty()) {
                            res.add(DataItemNoDataFix())
                        }

                    }

                }

                res
            }


            // The only difference from the first list's request is the extra true argument.
            setData(api.marketApi.getCustomersByOrder, *api.marketApi.ArgsGetCustomersByOrder(orderId, true))
            onlyChangeAll = true
        }

        // Must come after both lists are assigned, because the tab creators return those fields.
        setTabs(getTabs())
    }
}
