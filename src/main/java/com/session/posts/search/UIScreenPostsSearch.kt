/*
 * Search screen for posts that turns a typed query and filter settings into a list request.
 * setSearchQuery forwards to requestData. requestData trims the query, treats it as absent when it
 * is shorter than minimumLength, and skips the work when the hash of the query and settings
 * matches the previous one. Otherwise it stores both and prepares a Runnable that loads either the
 * plain posts endpoint or the query endpoint, then refreshes the shell icons and the list.
 * getIcons records whether the settings differ from the defaults, and its settings screen feeds
 * the chosen settings back into requestData.
 */
package com.session.posts.search

import android.content.Context
import android.os.Handler

import com.session.core.data.DataPost
import com.session.core.extensions.Args
import com.session.core.interfaces.IScreenSearch
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.nav.searchNavShell
import com.session.posts.api.PostsApi
import com.session.posts.ui.BaseUIScreenPosts
import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_
import com.garraria.updater.string

import java.util.ArrayList

class UIScreenPostsSearch(context: Context) : BaseUIScreenPosts(context, PostsApi.posts, PostsApi.argsPosts(null, null, null), DataPost.FeedType.MyFeed), IScreenSearch {

    companion object {

        /**
         * These defaults are the baseline that getIcons compares against by hashCode to decide
         * whether a filter is active.
         */
        val defaultSettings = DataResultDynamic().apply {
            setString("date", "sort_by")
        }

    }

    private val storageHasFilter = SettingHelper.Storage<Boolean>("UIScreenPostsSearch_HasFilter").apply {
        setNoSavingStorage()
    }

    override fun getTitle(): CharSequence =
        ""

    override val searchFieldPlacehoder: String?
        get() = null

    override fun getInAppUrl(): String =
        "/posts/search"

    override fun getIcons(): ArrayList<DataShellIcon>
        {
            // Saved under the icon's storageId, so the icon can show whether the current settings
            // differ from the defaults.
            storageHasFilter.save(defaultSettings.hashCode() != dataSettings.hashCode())
            val icon = DataShellIcon("ic_friends_filters_svg") {
                // The new settings are applied with deepCheck set to true, so they load at once
                // with no delay.
                val screen = UIScreenPostsSearchSettings(context, dataSettings) { newSettings ->
                    requestData(handler, query, newSettings, true)
                }
                toContent(screen)
            }.also {
                it.placement = IconPlacement.Search
                it.storageId = storageHasFilter.id
                it.pointTopOffset = RealSizes.d16
            }
            return arrayListOf(icon)
        }

    private var lastHash: Int? = null
    private var workRunnable: Runnable? = null
    private var minimumLength = 3
    private var dataSettings = defaultSettings.deepCopy()
    internal var query: String? = null

    internal fun requestData(handler: Handler, queryT: String?, dataSettings: DataResultDynamic, deepCheck: Boolean) {
        // For example, " cats " becomes "cats", while "ab" becomes null and loads the unfiltered
        // feed.
        val query = queryT?.trim()?.takeIf { it.length >= minimumLength }
        val hash = ArgumentHasher.Get(query, dataSettings)

        // Nothing to do when query and settings are unchanged
        if (lastHash != null && lastHash == hash) return
        lastHash = hash
        this.query = query
        this.dataSettings = dataSettings

        // Cancels a delayed request that has not run yet, so that only the newest one can start.
        workRunnable?.let { handler.removeCallbacks(it) }

        workRunnable = Runnable {
            // A newer request has replaced this one
            if (lastHash == null || lastHash != hash) return@Runnable

            // The two endpoints take their arguments in different positions. argsPosts gets the
            // category second, and Args gets the query second with the category after it.
            if (query == null) {
                listView.setData(PostsApi.posts,
                                 *PostsApi.argsPosts(null,
                                                     dataSettings.int_("category_id"),
                                                     null,
                                                     dataSettings.string("date_from"),
                                                     dataSettings.string("sort_by")))
            } else {
                listView.setData(PostsApi.postsWithQuery,
                                 *Args(null,
                                       query,
                                       dataSettings.int_("category_id"),
                                       dataSettings.string("date_from"),
                                       dataSettings.string("sort_by")))
            }
            // Re-running the icons calls getIcons again, which updates the filter marker for the
            // new settings.
            searchNavShell()?.setupIcons()
            listView.requestUpdate()
        }

        when {
            // A request runs at once when deepCheck is true or the query is null. A query of three
            // or more characters without deepCheck waits 500 ms, and typing more within that time
            // replaces it.
            deepCheck || query == null -> workRunnable?.run()
            else -> handler.postDelayed(workRunnable!!, 500L)
        }

    }

    override fun onHeaderScroll(yOffset: Int) { }

    /**
     * isKeyboardOpen is passed as deepCheck, and the settings already stored are reused.
     */
    override fun setSearchQuery(handler: Handler, query: String?, deepCheck: Boolean, isKeyboardOpen: Boolean) {
        requestData(handler, query, dataSettings, isKeyboardOpen)
    }

}
