/*
 * Shows people search results as friend cards in a three-column grid. Typed queries and new
 * filters both go through setFilter, which hashes the query and settings and skips repeats. It
 * then loads either the plain list request or the search request with a body of filters and query,
 * delaying typed text by 500 ms. Subclasses supply both requests, and dataSettings holds the
 * current filters.
 */
package com.session.friends.search

import android.content.Context
import android.os.Handler

import com.session.core.AppConst
import com.session.core.toContent
import com.session.core.api.SimpleRequestDynamic
import com.session.core.dialog.showProgress
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataScannerSettings
import com.session.core.interfaces.IRegistrationHelper
import com.session.core.interfaces.IScreenSearch
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.interfaces.api
import com.session.core.runUrl
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.modules.Helpers
import com.garraria.setting.SettingHelper
import com.garraria.setting.saveIfNotEqual
import com.garraria.updater.DataResultDynamic

abstract class BaseUIScreenFriendsSearch constructor(context: Context) : BaseScreen(context), IScreenSearch {
    companion object {
        /**
         * Shorter queries count as none: with value 1, "" becomes null and "a" is kept.
         */
        private const val minQueryLengthConst = 1
        /**
         * Holds only an empty "temp" entry; screens start from a deep copy, and getRequestBody
         * strips "temp" before sending.
         */
        val defaultSettings: DataResultDynamic = DataResultDynamic().apply {
            setDynamic(DataResultDynamic(), "temp")
        }
    }

    private val listView: UISessionRequestRecycle = getUIRecycle(this).apply {
        grid = 3
        // Stays disabled until the first load in setFilter enables it.
        enabled = false
        customGetListFunction = { data, list ->
            (data.getList(*list) as ArrayList<Any>).apply {
                for (item in this) {
                    if (item is DataResultDynamic.DataItemDynamic) {
                        item.subtype = coreUiItemFriend.subtypeCardFriendsUser
                        item.itemOffset = AppConst.GridPadding1
                    }
                }
            }
        }
    }
    private val storageHasFilter = SettingHelper.Storage<Boolean>("UIScreenFriendsSearch_HasFilter").apply {
        setNoSavingStorage()
    }

    private var dataHash: Int? = null
    /**
     * Pending delayed load, kept so a newer call can cancel it.
     */
    private var workRunnable: Runnable? = null
    private var dataSettings: DataResultDynamic = defaultSettings.deepCopy()
    internal var query: String? = null

    abstract val requestSearch: SimpleRequestDynamic
    abstract val requestList: SimpleRequestDynamic

    override fun onDetachFromWindowAfterBack() {
        requestSearch.clearMemoryCache()
    }

    /**
     * Built from the string form of dataSettings, so setting "q" and removing "temp" leave
     * dataSettings itself untouched.
     */
    private fun getRequestBody(query: String?) = DataResultDynamic(dataSettings.toString()).apply {
        setString(query, "q")
        remove("temp")
    }

    override fun getTitle(): CharSequence? {
        return getStr("search")
    }

    override val searchFieldPlacehoder: String? get() {
        return getStr("search_people_hint")
    }

    private fun isFiltersSet(): Boolean {
        return dataSettings.hashCode() != defaultSettings.hashCode()
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
            // Refreshed each time the icons are built, so the filter marker tracks the current
            // settings.
            storageHasFilter.saveIfNotEqual(isFiltersSet())
            return arrayListOf(
                DataShellIcon(
                    "qr_page_scan_icon_svg",
                    {
                        // If no registration helper is registered, the tap does nothing. The
                        // scanned text is sent as "q" to the friends search; the first result's id
                        // opens that user's page, and otherwise a not-found message shows.
                        Helpers.get(IRegistrationHelper::class.java)?.showQRScanner(
                            context,
                            DataScannerSettings(title, getStr("friends_qr_search_info"))
                        ) { qr ->
                            showProgress(api.userApi.friendsSearch, api.userApi.friendsSearch.getUpdateArgs(DataResultDynamic().apply { setString(qr, "q") }.toString())) { data ->
                                var id = data.getInteger(null, "results", 0, "id")
                                if (id != null) {
                                    runUrl("/user/$id")
                                }
                                if (id == null) {
                                    ShortcutBaseT.show(getStr("user_not_found"))
                                }
                            }
                        }
                    }
                ).apply { placement = IconPlacement.Search },
                DataShellIcon(
                    "ic_friends_filters_svg",
                    {
                        UIScreenFriendsSearchSettings(
                            context,
                            dataSettings
                        ) {
                            // Passing true makes the new filters load at once instead of after the
                            // delay.
                            setFilter(handler, query, it, true)
                        }.toContent()
                    }
                ).apply {
                    placement = IconPlacement.Search
                    storageId = storageHasFilter.id
                    pointTopOffset = RealSizes.d16
                }
            )
        }


    internal fun setFilter(handler: Handler, query: String?, dataSettings: DataResultDynamic, isFiltersChanged: Boolean) {
        val q = if (query == null || query.length < minQueryLengthConst) null else query
        // The same query and settings give the same hash, so a repeated call does nothing.
        val hashCode = ArgumentHasher.Get(q, dataSettings)

        if (dataHash == null || hashCode != dataHash) {
            dataHash = hashCode
            this.query = q
            this.dataSettings = dataSettings
            val isFiltersSet = isFiltersSet()
            // No query and default filters means the plain list is loaded instead of a search.
            val isMinimal = q == null && !isFiltersSet

            // Only the newest runnable may stay queued; an older pending load is dropped.
            workRunnable?.let { handler.removeCallbacks(it) }
            workRunnable = Runnable {
                // A newer query or filter replaced this one before it ran
                if (dataHash == null || hashCode != dataHash) {
                    return@Runnable
                }

                val body = getRequestBody(q)
                requestSearch.clearMemoryCache()
                listView.enabled = true
                if (isMinimal) {
                    listView.setData(requestList)
                } else {
                    listView.setData(requestSearch, body.toString())
                }
            }
            // Typed queries are debounced; the plain list and filter changes load at once
            if (isMinimal || isFiltersChanged) {
                workRunnable?.run()
            } else {
                // Example: typing "an" then "ann" within 500 ms removes the first runnable, so
                // only "ann" is requested.
                handler.postDelayed(workRunnable!!, 500L)
            }
            listView.refreshing = q != null || isFiltersSet
            searchNavShell(this)?.setupIcons()
        }
    }

    override fun setSearchQuery(handler: Handler, query: String?, isFiltersChanged: Boolean, onClear: Boolean) {
        // The current filters are kept, and onClear fills the isFiltersChanged slot, so clearing
        // the field loads at once rather than after 500 ms.
        setFilter(handler, query, dataSettings, onClear)
    }
}
