/*
 * Registers a support module that, on load, publishes itself as the support helper and maps
 * support URLs either to screens or to its own methods. It also picks a notification sound for
 * support URLs and adds a chat message plugin. For posts by other users it offers a report entry
 * that opens a complaint screen, built from the post's author or community and sometimes carrying
 * an unfollow action. Order URLs search the existing tickets for that order, then open a matching
 * open ticket or start a new one.
 */
package com.session.support

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.session.core.Notifications
import com.session.core.Urls
import com.session.core.api.getRequestProfile
import com.session.core.data.DataPost
import com.session.core.dialog.showProgress
import com.session.core.extensions.getDecoded
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.ISupportHelper
import com.session.core.interfaces.IUnsubscribesHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.postsOpt
import com.session.core.toContent
import com.session.core.ui.UIButtonIcon
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.FioHelper
import com.session.support.api.RequestSupportTickets
import com.session.support.tickets.TicketNavigator
import com.session.support.ui.UIScreenSupportComplaint
import com.session.support.ui.UIScreenSupportTickets
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.UnsupportedEncodingException

/**
 * Модуль для поддержки
 */
@Keep
class ModuleLoader : IModuleLoader(), ISupportHelper {

    override fun getName(): String = "Support"

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.ISupportHelper", this)
        Urls.registerUrl("/support", "com.session.support.ui.UIScreenSupportTickets")
        Urls.registerUrl("/support/%d", "com.session.support.ui.UIScreenSupportMessenger")
        // All three patterns route to supportNew, whose category and title parameters are
        // nullable.
        Urls.registerUrlToMethod("/support/new/%d|%s", this, "supportNew")
        Urls.registerUrlToMethod("/support/new/%d", this, "supportNew")
        Urls.registerUrlToMethod("/support/new", this, "supportNew")
        Urls.registerUrlToMethod("/support/order/%d", this, "supportNewForOrder")
        // Any URL starting with /support gets the short notification sound; every other URL yields
        // null from this finder.
        Notifications.registerSoundFinder { url ->
            if (url.startsWith("/support")) NotifyResIds.notify_short else null
        }
        Helpers.registerPlugin("com.session.core.interfaces.IChatMessagePlugin",
                "com.session.support.SupportMessagingPlugin")
    }

    /**
     * Returns null when the cached profile id equals the post's user id, which includes the case
     * where both are null; otherwise it returns a labelled action that opens the report flow.
     */
    override fun createPostMenuItem(parent: View, post: DataPost): Pair<CharSequence, () -> Unit>? {
        val request = getRequestProfile()
        val profile = request.cacheData
        if (profile?.id != post.user?.id) {
            val isManage = post.is_show_author == true
            val author = post.user?.id
            val hasUnsubscribeMenu = Helpers.get(IUnsubscribesHelper::class.java)?.hasPostMenu(post) == true
            var subscribe: List<Pair<String, () -> Unit>>? = null
            // Unfollow is offered only when the author is shown, the unsubscribe helper reports a
            // post menu for this post, and the author id is known.
            if (isManage && hasUnsubscribeMenu && author != null) {
                subscribe = listOf(getStr("user_profile_unfollow") + " " + FioHelper.getFio(post.user!!.name, post.user!!.surname) to {
                    GlobalScope.launch(Dispatchers.Main) {
                        val response = api.socialApi.deleteUserSubscribe.sendAsync(author).await()
                        // Posts by that author are removed from the parent view only after the
                        // server confirms the unsubscribe.
                        if (response.isOk) {
                            postsOpt?.removePostsByUser(author, parent)
                        }
                    }
                })
            }
            // The complaint screen is built only when the user picks this entry, not when the menu
            // is created.
            return getStr("report_content") to { createPostMenuItemReportContent(post, parent, subscribe) }
        }
        return null
    }

    private fun createPostMenuItemReportContent(post: DataPost, view: View, subscribe: List<Pair<String, () -> Unit>>?) {
        val menu = ArrayList<String>()
        menu.add(getStr("complain_about_post"))
        // The post option is always present, the user option needs a shown author with a username,
        // and the community option needs a community title.
        if (post.is_show_author == true) {
            post.user?.username?.also {
                menu.add(getStr("complain_about_user").replace("%s", it))
            }
        }
        post.community?.also {
            it.title?.also {
                menu.add(getStr("complain_about_community").replace("%s", it))
            }
        }
        // Details describe the author when shown, otherwise the community; for example post 5 by
        // "ann" with id 9 gives "post: 5 ann (id: 9)".
        val technical = if (post.is_show_author == true) {
            val author = post.user
            "post: ${post.id} ${author?.username} (id: ${author?.id})"
        } else {
            val community = post.community
            "post: ${post.id} ${community?.title} (community_id: ${community?.id })"
        }
        toContent(UIScreenSupportComplaint(view.context, menu, technical, subscribe))
    }

    override fun showComplaintScreen(context: Context, itemList: List<CharSequence>, technicalDetails: String) {
        toContent(UIScreenSupportComplaint(context, itemList, technicalDetails))
    }

    override fun getSupportButton(context: Context): UIButtonIcon {
        val button = UIButtonIcon(context)
        button.setData(DataShellIcon("ic_support_v2_svg", listener = {
            toContent(UIScreenSupportTickets(it.context))
        }).apply {
            // The counter storage id stays null when no counters helper is registered.
            storageCounterId = Helpers.get(ICountersHelper::class.java)?.getCounterStorageId("support_count")
            this.svgScale = 2.0
        })
        return button
    }

    override fun hasPostMenuItem(parent: View, post: DataPost): Boolean {
        // This uses the same identity check as createPostMenuItem, so this returns true exactly
        // when that method returns a non-null entry.
        if (getRequestProfile().cacheData?.id != post.user?.id) {
            return true
        }
        return false
    }


    override fun showCreateTicketScreen(context: Context, title: String?, category: Int) {
        TicketNavigator.showCreateTicketScreen(context, title, category)
    }

    @Keep
    @Throws(UnsupportedEncodingException::class)
    fun supportNew(shell: UIBaseNavShell, categoryId: Int?, title: String?) {

        // The title from the URL is decoded before use, and a missing category becomes -1.
        TicketNavigator.showCreateTicketScreen(shell.context, title?.getDecoded(), categoryId
                ?: -1)
    }

    @Keep
    fun supportNewForOrder(shell: UIBaseNavShell, orderId: Int) {
        // A progress indicator shows while tickets matching "Order N" load; the callback receives
        // the response.
        RequestSupportTickets.showProgress(RequestSupportTickets.Args("Order $orderId"), callback = {

            // first ticket of category 17 that is not in status 4
            var firstOrderOpenTicket = it.createList("id", "items", null).firstOrNull {
                val category = it.getInteger(null, "category", "id")
                // A ticket with no status id counts as open.
                category == 17 && it.getInteger(null, "status_id").let { status -> status == null || status != 4 }
            }
            if (firstOrderOpenTicket != null) {
                TicketNavigator.showTicketScreen(shell.context, TicketNavigator.getTicketParams(firstOrderOpenTicket))
            }
            if (firstOrderOpenTicket == null) {
                TicketNavigator.showCreateTicketScreen(shell.context, "Order $orderId", 17)
            }
        })
    }


}
