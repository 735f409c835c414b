/*
 * Shows a posts feed, the current user's feed or, when currentGroup is set, a community feed,
 * optionally narrowed by onlyChecks, on top of BaseUIScreenPosts with PostsApi.posts and arguments
 * built from the same two values. The overrides then give the shell its title, toolbar icons,
 * in-app URL, help overlay and empty-list item. They all branch on the same pair of constructor
 * values, so the URL, title and support button stay consistent with the request.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.interfaces.chatHelperOpt
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.utils.RoleHelper
import com.session.posts.api.PostsApi
import com.session.posts.ui.edit.UIScreenCreatePost
import com.garraria.RealSizes
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class UIScreenPosts(context: Context, val currentGroup: Int? = null, private val onlyChecks: Boolean? = null) : BaseUIScreenPosts(
    context,
    PostsApi.posts,
    PostsApi.argsPosts(currentGroup, null, onlyChecks),
    if (currentGroup != null) DataPost.FeedType.MyFeedAndCommunity else DataPost.FeedType.MyFeed
) {

    init {
        listView.associatedWithCounter = "feed_posts_count"
        emptyBgResource = "my_feed_no_posts_bottom_bg"
    }

    /**
     * Searches the request's cached "items" for the entry whose community id equals currentGroup
     * and returns its community title; null when nothing is cached or no entry matches.
     */
    private fun retrieveTitle(dynamic: SimpleRequestDynamic): String? {
        return dynamic.cacheData?.searchItem("items") { it, _ ->
            it.getInteger(null, "community", "id") == currentGroup
        }?.getString(null, "community", "title")
    }

    /**
     * Codes of 400 and above go to the base error item; a lower code means the load worked but was
     * empty, so the no-posts item is shown with true.
     */
    override fun addNoDataItem(items: ArrayList<Any>, posts: DataPosts) {
        when (posts.code_raw) {
            in 400..Int.MAX_VALUE -> super.addNoDataItem(items, posts)
            else -> items.add(createDataItemNoPostsByUser(true))
        }
    }

    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? =
        "feed".overlayByAppData()

    /**
     * Icons are built only for the top-level feed; a community feed gets an empty list.
     */
    override fun getIcons(): ArrayList<DataShellIcon> =
        ArrayList<DataShellIcon>().also { icons ->
            if (currentGroup == null) {
                icons.add(
                    DataShellIcon("ic_search_white_svg") {
                        Urls.runAnyUrl(context, "/search?page=/posts/search")
                    }.apply { iconSize = RealSizes.d24 }
                )
                if (RoleHelper.canWritePost()) icons.add(
                    DataShellIcon("ic_create_post_svg") {
                        toContent(UIScreenCreatePost(context, 1))
                    }.apply { iconSize = RealSizes.d25 }
                )
                // The chat helper icon is left out whenever onlyChecks is set, and is added only
                // if both chatHelperOpt and its icon are non-null.
                if (onlyChecks == null) chatHelperOpt?.icon?.let { icons.add(it) }
            }
        }

    /**
     * For example, currentGroup 5 with onlyChecks false gives "/posts/5/nochecks", and neither set
     * gives "/post".
     */
    override fun getInAppUrl(): String =
        when {
            currentGroup == null && onlyChecks != null -> "/posts/${if (onlyChecks == true) "checks" else "nochecks"}"
            currentGroup != null && onlyChecks == null -> "/posts/$currentGroup"
            currentGroup != null && onlyChecks != null -> "/posts/$currentGroup/${if (onlyChecks == true) "checks" else "nochecks"}"
            else -> "/post"
        }


    /**
     * Lookup order: the static community name map first; with no group, "user_profile_checks" when
     * onlyChecks is true, otherwise "feed"; with a group, the cached community list, then the
     * cached community settings.
     */
    override fun getTitle(): CharSequence? =
        currentGroup?.let { SmallDrawerPostTitle.mapCommunityNames[it] } ?: if (currentGroup == null)
            (if (onlyChecks == true) getStr("user_profile_checks") else getStr("feed"))
        else
            retrieveTitle(PostsApi.communities)
                ?: retrieveTitle(api.communitiesApi.communitySettings)

    /**
     * The support button shows on every screen except the plain unfiltered feed.
     */
    override fun hasSupportButton(): Boolean = currentGroup != null || onlyChecks != null

}
