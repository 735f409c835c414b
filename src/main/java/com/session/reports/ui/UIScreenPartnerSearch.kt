/*
 * Searches by name and lists the results, reloading on every attach. Query text is debounced: each
 * new query cancels the pending one, and only the last runs after 500 ms unless an immediate run
 * is asked for. Tapping a result opens the user page when the item has a nested user id, and the
 * account profile otherwise. When a dynamic header was set up before attach, attaching does not
 * open the search field.
 */
package com.session.reports.ui

import android.content.Context
import android.os.Handler
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.interfaces.IScreenSearch
import com.session.core.runUrl
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.openSearch
import com.session.reports.api.RequestFilterByName
import com.garraria.updater.DataResultDynamic

class UIScreenPartnerSearch(context: Context): BaseScreen(context), IScreenFilter, IScreenSearch, IScreenDynamicHeader {

    /**
     * Must be set by onInitHeader before the attach to suppress openSearch.
     */
    private var hasDynamicHeader = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(!hasDynamicHeader) {
            openSearch(true)
        }
        listView.requestUpdate()
    }

    private val listView: UISessionRequestRecycle

    init {
        listView = getUIRecycle().apply {

            // Starts with a null query, and the first requestUpdate happens in onAttachedToWindow.
            setData(RequestFilterByName, null)

            setOnItemClick { view, position, data ->

                (data as? DataResultDynamic.DataItemDynamic)?.let {
                    // Reads the nested "user" then "id" value, with null as the fallback. For
                    // example, user.id 15 gives "/user/15"; with no user the item's own id gives
                    // "/profile/account/<id>".
                    val userId: Number? = it.getInteger(null, "user", "id")
                    val url = if(userId == null) {
                        "/profile/account/${it.getInteger(null, "id")}"
                    } else {
                        "/user/${userId.toInt()}"
                    }

                    runUrl(url)
                }
            }
        }
    }

    /**
     * Uses the same string key as getTitle, so the placeholder and the title match.
     */
    override fun getPlaceholder(): CharSequence = "dialog_screen_store_bonus_queryable_request_title".getStr()

    override fun getTitle(): CharSequence {
        return "dialog_screen_store_bonus_queryable_request_title".getStr()
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun getInAppUrl(): String {
        return "/partner/search"
    }

    override fun handle(eventId: Int, eventData: Any?) {
    }

    override fun setFilter(filter: String?) {
        // Always passes false for repositioning, so filter changes are always debounced.
        setSearchQuery(handler, filter, false, false)
    }

    override val searchFieldPlacehoder: String?
        get() = null

    /**
     * Holds only the latest pending query, which lets the next call cancel it.
     */
    private var workRunnable: Runnable? = null

    override fun setSearchQuery(handler: Handler, requestFilter: String?, showAll: Boolean, reposistionCoursor: Boolean) {
        // Typing "a", "ab" and "abc" within 500 ms each time cancels the earlier runnables, so
        // only "abc" is requested.
        workRunnable?.let { handler.removeCallbacks(it) }
        workRunnable = Runnable {
            listView.setData(RequestFilterByName, requestFilter)
            listView.requestUpdate()
        }

        if(reposistionCoursor) {
            // Runs at once on the calling thread instead of waiting for the delay.
            workRunnable?.run()
        } else {
            handler.postDelayed(workRunnable!!, 500)
        }
    }

    override fun onHeaderScroll(value: Int) {

    }

    override fun onInitHeader(manager: IDynamicHeaderManager, page: DataDynamicHeaderPage) {
        hasDynamicHeader = true
    }
}
