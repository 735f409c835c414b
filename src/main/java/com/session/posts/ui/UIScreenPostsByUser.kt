/*
 * Shows one user's posts through PostsApi.postsByUser, optionally only checks or only non-checks,
 * with the filter falling back to the "checks" value of Urls.runnedMap. An empty result with code
 * 409 shows the error text. It also offers a friend request when the cached profile reports none
 * pending, and starts a profile load when no profile is cached. handle() then reloads the adapter
 * once that profile arrives while is409state is set. A successful deleteFriend for this user also
 * refreshes the list.
 */
package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.Urls
import com.session.core.api.requestProfile
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUi
import com.session.core.ui.shell.DataShellIcon
import com.session.core.utils.RoleHelper
import com.session.posts.api.PostsApi
import com.session.posts.ui.edit.UIScreenCreatePost
import com.session.core.toContent
import com.garraria.RealSizes
import com.garraria.updater.bool
import com.garraria.updater.hasSuccessEvent
import kotlinx.coroutines.launch
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class UIScreenPostsByUser(context: Context, private val userId: Int, onlyChecks: Boolean? = null) :
    BaseUIScreenPosts(
        context,
        PostsApi.postsByUser,
        Args(userId, onlyChecks ?: Urls.runnedMap?.get("checks")?.equals("true")),
        DataPost.FeedType.Other
    ) {

    /**
     * When present, profile lookups use profileByMemberId with this key instead of profile with
     * userId.
     */
    private val memberId = Urls.runnedMap?.get("memberId")
    private val userArgs = Args(userId)
    private val userMemberArgs = Args(memberId)
    /**
     * False when no profile is cached.
     */
    private val isMy = userId == requestProfile.cacheData?.id
    /**
     * Repeats the constructor's fallback so this field matches the argument sent to the base; only
     * the exact string "true" gives true, any other value gives false, and a missing key gives
     * null.
     */
    private val onlyChecks = onlyChecks ?: Urls.runnedMap?.get("checks")?.equals("true")

    init {

        // Only the owner's screen is tied to a counter, which is chosen by the checks filter.
        if (isMy) listView.associatedWithCounter = if (this.onlyChecks == true) "checks_count" else "user_posts_count"
        emptyBgResource = if (isMy) "my_feed_no_posts_bottom_bg" else "feed_no_posts_bottom_bg"

    }

    private var is409state = false

    override fun addNoDataItem(items: ArrayList<Any>, posts: DataPosts) {
        // Reset on every build so handle() reacts to profile loads only while the latest result
        // was a 409.
        is409state = false
        when (posts.code_raw) {
            in 400..Int.MAX_VALUE -> when (posts.code_raw) {
                409 -> {
                    is409state = true
                    val profile =
                        if (memberId == null) api.userApi.profile.getCacheData(userId) else api.userApi.profileByMemberId.getCacheData(
                            memberId
                        )
                    // Null when the profile is not cached or lacks the field, which leads to the
                    // plain badge below.
                    val isFriendRequest = profile?.bool("is_friend_request")
                    val errorText = posts.savedErrorMessage ?: getStr("no_data")
                    // Only an explicit false adds a tap action, which sends an add request for
                    // userId and then asks the list to update.
                    if (isFriendRequest == false)
                        items.add(coreUi.createDataItemNoDataTextBadge(null, errorText) {
                            showProgress(api.socialApi.sendAddRequest, Args(userId)) {
                                listView.requestUpdate()
                            }
                        })
                    else {
                        items.add(coreUi.createDataItemNoDataTextBadge(null, errorText))
                        // profile not cached yet: load it, handle() reloads the list once it arrives
                        if (profile == null) launch {
                            // The request is skipped when hasRequest already reports one for the
                            // same key.
                            if (memberId != null) {
                                if (!api.userApi.profileByMemberId.hasRequest(memberId)) api.userApi.profileByMemberId.sendAsync(memberId).await()
                            } else {
                                if (!api.userApi.profile.hasRequest(userId)) api.userApi.profile.sendAsync(userId).await()
                            }
                        }
                    }
                }

                else -> super.addNoDataItem(items, posts)
            }

            else -> items.add(createDataItemNoPostsByUser(isMy))
        }
    }


    /**
     * No create-post icon on the checks-only view, even for the owner.
     */
    override fun getIcons(): ArrayList<DataShellIcon> =
        ArrayList<DataShellIcon>().also { icons ->
            if (isMy && RoleHelper.canWritePost() && onlyChecks != true) icons.add(
                DataShellIcon("ic_create_post_svg") {
                    toContent(UIScreenCreatePost(context, 1))
                }.apply { iconSize = RealSizes.d25 }
            )
        }

    /**
     * For example, userId 7 gives "/posts/user/7/checks", "/posts/user/7/nochecks" or
     * "/posts/user/7" for true, false or null.
     */
    override fun getInAppUrl(): String = "/posts/user/$userId${if (onlyChecks == true) "/checks" else if (onlyChecks == false) "/nochecks" else ""}"


    override fun getTitle(): CharSequence =
        getStr(if (onlyChecks == true) "user_profile_checks" else "user_profile_posts")

    /**
     * Runs after the base handling; a profile success only counts when its args match this user,
     * and a deleteFriend success for userId refreshes the list whatever the 409 state.
     */
    override fun handle(id: Int, data: Any?) {
        super.handle(id, data)
        when {
            is409state && memberId == null && hasSuccessEvent(api.userApi.profile, id, data, userArgs)
            -> listView.reloadAdapter()

            is409state && memberId != null && hasSuccessEvent(api.userApi.profileByMemberId, id, data, userMemberArgs)
            -> listView.reloadAdapter()

            hasSuccessEvent(api.socialApi.deleteFriend, id, data, userArgs) -> listView.requestUpdate()
        }
    }

}
