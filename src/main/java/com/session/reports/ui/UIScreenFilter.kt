/*
 * Shows one report filter as a list of its accounts, with the title taken from the given name or,
 * failing that, from the cached filter list looked up by filter_id. When no name is given and no
 * filter request has completed, it sends a filter request whose success fills in the title and
 * asks the nav shell to redraw it. The account list loads asynchronously in init, and again on the
 * first window attach and whenever a URL beginning with "/report" is pushed.
 */
package com.session.reports.ui

import android.content.Context
import com.session.core.Events
import com.session.core.data.DataResultFilterAccounts
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.searchNavShell
import com.session.reports.ReportApi
import com.session.reports.api.RequestFilterAccounts
import com.session.reports.data.DataResultFilters
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

class UIScreenFilter(
    context: Context,
    internal val filter_id: Int,
    var name: String?,
    private val reportId: String?,
    private val accountId: Int?,
) :
    BaseScreen(context), IScreenGetUrl {

    companion object {
        init {
            // Runs once per class load, so every screen instance shares this item view
            // registration.
            ListVisualizer.Register(DataResultFilterAccounts.DataResultFilterAccount::class.java) { UIItemFilterAccount(it) }
        }

        /**
         * Held in the companion, so it is shared by all instances: once any instance's request
         * succeeds, later instances without a name reuse the cache instead of requesting again.
         */
        var hasFiltersRequest: Boolean = false
    }

    internal var titleStr = ""

    /**
     * Set only at the end of init, so the extra reload in onAttachedToWindow happens on the first
     * attach only.
     */
    internal var isFirst = false

    internal var listView: UISessionRequestRecycle

    init {
        name
            ?.let { titleStr = it }
            ?: run {
                ReportApi.filters.cacheData
                    ?.let { cacheData ->
                        titleStr = cacheData.filters
                            ?.firstOrNull { it.id == filter_id }
                            ?.name
                            ?.toString()
                            ?: ""
                    }
                    // No cached filters: request them again
                    ?: run { hasFiltersRequest = false }

                // This also runs when the cache has data but no request has yet succeeded, so the
                // title may be set twice.
                if(!hasFiltersRequest) {
                    ReportApi.filters.SendWithCallback(object : Request.ResponseCallback<DataResultFilters> {
                        override fun onError(response: Request.Response<DataResultFilters>?) = Unit
                        override fun onSuccess(response: Request.Response<DataResultFilters>?) {
                            hasFiltersRequest = true

                            // Searches again on success because the cache was empty, or lacked
                            // this id, when init ran; an unmatched id leaves an empty title.
                            ReportApi.filters.cacheData?.let { cacheData ->
                                titleStr = cacheData.filters
                                    ?.firstOrNull { it.id == filter_id }
                                    ?.name
                                    ?.toString()
                                    ?: ""
                            }

                            // Needed because getTitle was probably already read with the empty
                            // title before the response arrived.
                            searchNavShell()?.setupTitle()
                        }
                    })
                }
            }

        setBackgroundColor(-0xa0501)
        listView = UISessionRequestRecycle(context)
        addView(listView, LPR.create().get())
        // The request takes filter_id, reportId and accountId, so the rows depend on the same
        // values that form getInAppUrl.
        listView.setDataAsync(RequestFilterAccounts, filter_id, reportId, accountId)

        isFirst = true
    }

    override fun handle(eventId: Int, eventData: Any?) {
        when (eventId) {
            Events.eventPushUrl -> {
                (eventData as? String)?.takeIf { it.startsWith("/report") }?.let {
                    listView.requestUpdate()
                }
            }
        }
    }

    override fun getTitle(): CharSequence = titleStr

    override fun canNavigateToInAppUrl(): Boolean = true
    override fun getInAppContent(): String? {
        return name
    }

    override fun getInAppName(): String? = null
    /**
     * For example, filter_id 7, reportId "r1" and accountId 42 give "/filter/7/r1/42". With
     * reportId null the result is "/filter/7", even when accountId is set.
     */
    override fun getInAppUrl(): String {
        return if(reportId != null) {
            "/filter/$filter_id/$reportId" + (if (accountId != null) {
                "/$accountId"
            } else "")
        } else {
            "/filter/$filter_id"
        }
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return arrayListOf(
            DataShellIcon("ic_search_white_svg", {
                // Each tap builds a new search screen rather than reusing one.
                toContent(UIScreenPartnerSearch(context))
            }).apply {
                iconSize = RealSizes.d24
            }
        )
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isFirst) {
            isFirst = false
            listView.requestUpdate()
        }
    }
}
