/*
 * Shows a three-column grid of friends, either the signed-in user's own (when userId is null) or
 * another user's profile friends, with the first pending friend request shown as a card above
 * them. MyPairRequest joins two requests, friends in r1 and friend requests in r2, and its getList
 * merges their cached data into one list in which only r1 pages further. The accept and reject
 * buttons call the social API behind a progress dialog, then reload the adapter and request fresh
 * data. isUnderHeader is set by onInitHeader and only changes lists built after it.
 */
package com.session.friends.ui

import android.content.Context
import com.session.core.AppConst
import com.session.core.api.SimpleRequestDynamic
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.runUrl
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.friends.ui.items.UIItemCardFriendRequestRow
import com.session.friends.ui.items.UIItemTitleFriendsRow
import com.garraria.RealSizes
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.PairRequest
import com.garraria.updater.Request

class UIScreenFriends(context: Context, private val userId: Int? = null) : BaseScreen(context),
    IScreenDynamicHeader {

    /**
     * Registering the two subtypes in the companion init makes ListVisualizer know them before any
     * list item of this screen is built.
     */
    companion object {
        val SubtypeCardFriendRequestRow = "UIScreenFriendsSubtypeCardFriendRequestRow"
        private val SubtypeTitleFriendsRow = "UIScreenFriendsSubtypeTitleFriendsRow"

        init {
            ListVisualizer.Register(SubtypeCardFriendRequestRow, ::UIItemCardFriendRequestRow)
            ListVisualizer.Register(SubtypeTitleFriendsRow, ::UIItemTitleFriendsRow)
        }
    }

    private val listView = getUIRecycle().apply {
        setGrid(3)

        setActionListener("UIScreenFriendRequestsActionAcceptRequestClicked") { _, _, item ->
            (item as? DataResultDynamic)?.getInteger(null, "id")?.let { id ->
                showProgress(api.socialApi.acceptRequest, Args(id.toInt())) {
                    reloadAdapter()
                    requestUpdate()
                }
            }
        }

        setActionListener("UIScreenFriendRequestsActionRejectRequestClicked") { _, _, item ->
            (item as? DataResultDynamic)?.getInteger(null, "id")?.let { id ->
                showProgress(api.socialApi.rejectRequest, Args(id.toInt())) {
                    reloadAdapter()
                    requestUpdate()
                }
            }
        }

        // Own friends load both requests with empty args; a profile loads its friends with
        // Args(userId) and gives the requests part NullArgs, so getList never shows a request card
        // there.
        if (userId == null) {
            associatedWithCounter = "friends_summary_count"
            api.socialApi.getFriends.trimMemoryIfNeed()
            setData(MyPairRequest(api.socialApi.getFriends, api.socialApi.getFriendRequests), Request.EmptyArgs, Request.EmptyArgs)
        } else {
            setData(MyPairRequest(api.userApi.profileFriends, api.socialApi.getFriendRequests), Args(userId), Request.NullArgs)
        }
    }

    inner class MyPairRequest constructor(
        private val r1: SimpleRequestDynamic,
        private val r2: SimpleRequestDynamic
    ) : PairRequest<DataResultDynamic, DataResultDynamic>("RequestUIPageFriendsSessia", r1, r2) {
        /**
         * Args pass through unchanged: element 0 is the argument array for r1 and element 1 is the
         * one for r2, which the other overrides rely on.
         */
        override fun getUpdateArgs(vararg args:Any?): Array<Any?> {
            return arrayOf(*args)
        }

        /**
         * Paging depends on the friends list alone.
         */
        override fun hasMore(vararg args:Any?): Boolean {
            return r1.hasMore(*(args[0] as Array<Any?>))
        }

        // Only the friends list pages further; the requests part gets no args.
        override fun getDownUpdateArgs(vararg args:Any?): Array<Any?>? {
            return arrayOf(r1.getDownUpdateArgs(*(args[0] as Array<Any?>)), Request.NullArgs)
        }

        override fun getList(vararg args:Any?): ArrayList<*> {
            val resultOk = ArrayList<Any?>()
            val firstArgs = args[0] as Array<Any?>
            val secondArgs = args[1] as Array<Any?>
            // The first friend request is shown as a header card with the total count.
            if (secondArgs !== Request.NullArgs) {
                // The card is built only once r2 has cached data; it reuses the first request
                // item, retypes it and copies the response's "total" onto it.
                r2.getCacheData(*secondArgs)?.let { cacheData ->
                    (r2.getList(*secondArgs).getOrNull(0) as? DataResultDynamic.DataItemDynamic)?.apply {
                        subtype = SubtypeCardFriendRequestRow
                        setIsHeader(true)
                        cacheData.getInteger(null, "total")?.let {
                            setInteger(it.toInt(), "total")
                        }
                    }?.also {
                        // Under a dynamic header, a d5 spacer comes before the card, so the list
                        // reads spacer, card, then friends.
                        if (isUnderHeader) {
                            resultOk.add(DataItemSpace(RealSizes.d5))
                        }
                        resultOk.add(it)
                    }
                }
            }
            // Every friend item is retyped to the shared friend card with grid padding, and
            // "friends_count" is stored under "counter_key".
            r1.getCacheData(*firstArgs)?.let {
                val list = r1.getList(*firstArgs)
                list.forEach {
                    if(it is DataResultDynamic.DataItemDynamic){
                        it.subtype = coreUiItemFriend.subtypeCardFriend
                        it.itemOffset = AppConst.GridPadding1
                        it.setString("friends_count", "counter_key")
                    }
                }
                resultOk.addAll(list)
            }
            return resultOk
        }

    }

    /**
     * For example, userId 42 gives "/friends/42" and no userId gives "/friends".
     */
    override fun getInAppUrl(): String = userId?.let {
            "/friends/$it"
        } ?: "/friends"

    /**
     * The help overlay and the search and invite icons exist only on the user's own friends list.
     */
    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = if (userId==null) "friends".overlayByAppData() else null

    override fun getIcons(): ArrayList<DataShellIcon>? = if(userId==null) arrayListOf(DataShellIcon("ic_search_white_svg") {
            "/search?page=/friends/search".runUrl()
        }.apply { iconSize = RealSizes.d24 }, DataShellIcon("invite_friends_svg") {
            "/invite/partner".runUrl()
        }) else null

    override fun getTitle(): CharSequence = getStr("friends")

    private var isUnderHeader = false

    /**
     * Each attach to a window asks the list for fresh data.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }

    /**
     * Only lists built after this call get the top spacer.
     */
    override fun onInitHeader(manager: IDynamicHeaderManager, page: DataDynamicHeaderPage) {
        isUnderHeader = true
    }

    override fun onHeaderScroll(headerTranslateY: Int) {
    }

}
