/*
 * Connects the unsubscribe and block feature to the app and builds the action menu for a single
 * post. On load it registers this object as the IUnsubscribesHelper, adds a plugin class and maps
 * a route to the unsubscribes screen. createPostMenuList suspends until showSelector resumes it
 * with the finished label and action pairs. When the post shows a known author, it first fetches
 * that author's block state under a progress dialog and hands showSelector to
 * PostMenuCloseCallback. That way the block entries read the cached result. Each entry opens a
 * confirmation dialog, and its listener calls an API and then runs the shared onUpdate refresh.
 */
package com.session.unsubscribes

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.api.getRequestProfile
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.interfaces.IUnsubscribesHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.postsOpt
import com.session.core.ui.shell.nav.searchNavShell
import com.session.unsubscribes.ui.UIScreenUnsubscribes
import com.garraria.CharsStyler
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.updater.DataResultDynamic
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
class ModuleLoader : IModuleLoader(), IUnsubscribesHelper {

    override fun onLoad() {
        super.onLoad()

        // The helper is registered under the interface's class name and the plugin under class
        // names, so both sides are looked up by those strings.
        Helpers.register(IUnsubscribesHelper::class.java.name, this)
        Helpers.registerPlugin(IMySessiaPlugin::class.java.name, UnsubscribesMySessiaPlugin::class.java.name)

        Urls.registerUrl("/unsubscribes", UIScreenUnsubscribes::class.java.name)
    }

    override fun hasPostMenu(post: DataPost): Boolean {
        // The menu is shown only when the author's id differs from the cached profile id, and then
        // only if the author is shown or the feed is MyFeed or MyFeedAndCommunity. When both ids
        // are null the comparison is false, so no menu appears.
        return post.user?.id != getRequestProfile().cacheData?.id &&
            (post.is_show_author == true || post.feedType == DataPost.FeedType.MyFeed || post.feedType == DataPost.FeedType.MyFeedAndCommunity)
    }

    override suspend fun createPostMenuList(view: View, post: DataPost): List<Pair<CharSequence, () -> Unit>> {
        // The coroutine stays suspended until showSelector calls resume, which must happen exactly
        // once for each call.
        return suspendCoroutine{ continuation ->
            val listResult = ArrayList<Pair<CharSequence, () -> Unit>>()
            val context = view.context
            val userId = post.user?.id
            val order = post.order
            val community = post.community
            val isShowAuthor = post.is_show_author ?: false
            // Values from the order win over values from the community; a post with neither gets
            // null for both.
            val companyId = order?.company_id ?: community?.company_id
            val companyName = order?.company_name ?: community?.company_name

            // A null subscription flag is filled in and written back to the post's community: true
            // for ids 27 and 43, false for all others. For example, community 5 with a null flag
            // becomes false, so showSelector offers the community entry instead of the
            // unsubscribe-user entry. When community is null this line does nothing.
            community?.is_use_subscribe = community?.is_use_subscribe ?: (community?.id == 27 || community?.id == 43)

            // Every menu action shares this callback. It ignores the result, drops the in-memory
            // posts-by-user cache and asks the enclosing nav shell to refresh the screen.
            val onUpdate: (DataResultDynamic) -> Unit = { _ : DataResultDynamic ->
                postsOpt?.postsByUser?.clearMemoryCache()
                searchNavShell(view)?.requestUpdateScreen()
            }

            // The block entries need both a known author and a visible author, so without them the
            // block lookup is skipped and the list is built at once.
            if (userId == null || !isShowAuthor) {
                showSelector(
                    post = post,
                    userId = userId,
                    isShowAuthor = isShowAuthor,
                    community = community,
                    listResult = listResult,
                    order = order,
                    companyId = companyId,
                    companyName = companyName,
                    continuation = continuation,
                    context = context,
                    onUpdate = onUpdate
                )
            } else {
                // The result callback is empty because showSelector reads the getBlock cache
                // itself once the dialog closes; if no cache exists for userId by then, the block
                // entries are left out.
                showProgress(
                    api.socialApi.getBlock,
                    Args(userId),
                    {}
                ).setCloseCallback(
                    PostMenuCloseCallback(
                        post = post,
                        userId = userId,
                        isShowAuthor = isShowAuthor,
                        community = community,
                        listResult = listResult,
                        order = order,
                        companyId = companyId,
                        companyName = companyName,
                        continuation = continuation,
                        context = context,
                        onUpdate = onUpdate
                    )
                )
            }
        }
    }

    override fun toString(): String {
        return "Unsubscribes"
    }

}

// Fills the post menu entries and resumes the continuation with them.
internal fun showSelector(
    post: DataPost,
    userId: Int?,
    isShowAuthor: Boolean,
    community: DataPosts.DataPostCommunity?,
    listResult: ArrayList<Pair<CharSequence, () -> Unit>>,
    order: DataPosts.DataPostOrder?,
    companyId: Int?,
    companyName: String?,
    continuation: Continuation<List<Pair<CharSequence, () -> Unit>>>,
    context: Context,
    onUpdate: (DataResultDynamic) -> Unit
) {
    // Unsubscribe entries appear only in MyFeed and MyFeedAndCommunity; the block entries further
    // down apply to any feed.
    val feedType = post.feedType
    if (feedType == DataPost.FeedType.MyFeed || feedType == DataPost.FeedType.MyFeedAndCommunity) {
        if (userId != null && isShowAuthor) {
            if (community?.is_use_subscribe == true) {
                listResult.add(Pair(getStr("post_menu_unsubscribe_user")) {
                    DialogMessage.showAreUSureDialog(
                        context,
                        getStr("perform"),
                        getStr("post_menu_unsubscribe_user"),
                        UnsubscribeUserClickListener(userId, onUpdate)
                    )
                })
            }
            if (order != null) {
                // The placeholders %0 and %1 are filled with the author's username and the store
                // name, using an empty string when either is null.
                val cs = CharsStyler.create(getStr("post_menu_unsubscribe_user_in_store"))
                    .replace("%0", post.user?.username ?: "", -1, -7182620, 0)
                    .replace("%1", order.store_name ?: "", -1, -7182620, 0)
                // The same styled text, captured by the lambda, serves as both the menu label and
                // the dialog message.
                listResult.add(Pair(cs.get()) {
                    DialogMessage.showAreUSureDialog(
                        context,
                        getStr("perform"),
                        cs.get(),
                        UnsubscribeStoreUserClickListener(order, userId, onUpdate)
                    )
                })
            }
        }
        // The store entry needs only an order, so it also appears for posts whose author is
        // hidden.
        if (order != null) {
            val cs = CharsStyler.create(getStr("post_menu_unsubscribe_from_store"))
                .replace("%s", order.store_name ?: "", -1, -7182620, 0)
            listResult.add(Pair(cs.get()) {
                DialogMessage.showAreUSureDialog(
                    context,
                    getStr("perform"),
                    cs.get(),
                    UnsubscribeStoreClickListener(order, onUpdate)
                )
            })
        }
        if (community != null && community.is_use_subscribe == false && post.feedType != DataPost.FeedType.MyFeedAndCommunity) {
            val cs = CharsStyler.create(getStr("post_menu_unsubscribe_community"))
                .replace("%s", community.title ?: "", -1, -7182620, 0)
            listResult.add(Pair(cs.get()) {
                DialogMessage.showAreUSureDialog(
                    context,
                    getStr("perform"),
                    cs.get(),
                    UnsubscribeCommunityClickListener(community, onUpdate)
                )
            })
            // companyId falls back from the order to the community, and companyName may still be
            // null when it reaches replace.
            if (companyId != null) {
                val csCompany = CharsStyler.create(getStr("post_menu_unsubscribe_company"))
                    .replace("%s", companyName, -1, -7182620, 0)
                listResult.add(Pair(csCompany.get()) {
                    DialogMessage.showAreUSureDialog(
                        context,
                        getStr("perform"),
                        csCompany.get(),
                        UnsubscribeCompanyClickListener(companyId, onUpdate)
                    )
                })
            }
        }
    }
    // An empty list from createList on the id field leads to the Block entry; any match leads to
    // Unblock instead.
    if (userId != null && isShowAuthor && api.socialApi.getBlock.hasCache(userId)) {
        if (api.socialApi.getBlock.createList("id", userId).size == 0) {
            listResult.add(Pair(getStr("post_menu_block_user")) {
                DialogMessage.showAreUSureDialog(
                    context,
                    getStr("post_menu_block_user"),
                    post.user?.username ?: "",
                    getStr("perform"),
                    BlockUserClickListener(userId, onUpdate)
                )
            })
        } else {
            listResult.add(Pair(getStr("post_menu_unblock_user")) {
                DialogMessage.showAreUSureDialog(
                    context,
                    getStr("post_menu_unblock_user"),
                    post.user?.username ?: "",
                    getStr("perform"),
                    UnblockUserClickListener(userId, onUpdate)
                )
            })
        }
    }
    // The resume call appends nothing further; a second resume of the same continuation would
    // throw IllegalStateException.
    continuation.resume(listResult)
}
