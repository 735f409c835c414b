/*
 * Shows a community's subscribers in a three-column grid under a floating selector panel. Each
 * selector change reloads the list. Index 0 passes false as the flag to argsCommunitySubscribers
 * and any other index passes true. Horizontal swipes animate the list and step the selector index,
 * within limits set by the swipe resolutions. A custom list function styles the cached items, adds
 * an empty-state entry and always prepends a spacer of the panel's height.
 */
package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.AppConst
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.interfaces.addFloating
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.EnumSwipeResolution
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.setupSwipeable
import com.garraria.RealSizes
import com.garraria.recycle.DataItemSpace
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

@SuppressLint("ViewConstructor")
class UIScreenSubscribersByCommunity(context: Context, private val communityId: Int): BaseScreen(context) {
    private val listView = getUIRecycle().apply {
        setGrid(3)
    }
    private val floating: UIPanelSelectorSubscribersByCommunity
    init {
        floating = UIPanelSelectorSubscribersByCommunity(context).apply {
            // Index 0 maps to false and every other index maps to true.
            onChangeIndex = { index ->
                listView.setData(api.communitiesApi.communitySubscribers, *api.communitiesApi.argsCommunitySubscribers(communityId, index != 0))
            }
        }
        addFloating(floating, LPR.createMW())


        listView.setProgressViewOffset(RealSizes.intSize40)
        // Items are built only once the request is a RequestDynamic with cached data for these
        // args. Before that the list holds only the spacer.
        listView.setCustomGetListFunction { request, args ->
            ArrayList<Any>().also { list ->
                if (request is RequestDynamic && request.hasCache(*args)) {
                    list.addAll(request.getList(*args).also { items ->
                        items.filterIsInstance<DataResultDynamic.DataItemDynamic>().forEach {
                            it.subtype = coreUiItemFriend.subtypeSubscribe
                            it.setItemOffset(AppConst.GridPadding1)
                        }
                    })
                    // The empty-state text depends on the selector index at build time. Index 0
                    // uses the plain "no subscribers" message, and any other index uses the "among
                    // your friends" message.
                    if (list.isEmpty()) list.add(DataItemNoDataFix((
                        if (floating.currentIndex == 0) "community_has_no_subscribers" else "community_has_no_subscribers_among_your_friends"
                    ).getStr(), false, UIPanelSelectorSubscribersByCommunity.heightPanel))
                }
                // leading space so the first row is not hidden under the floating selector
                list.add(0, DataItemSpace(0, UIPanelSelectorSubscribersByCommunity.heightPanel, null))
            }
        }
        // The first load uses the same args that onChangeIndex builds for index 0.
        listView.setData(api.communitiesApi.communitySubscribers, *api.communitiesApi.argsCommunitySubscribers(communityId, false))

        setupSwipeable(
            onSwipeX = { swipeDirection ->
                SwipeController.animateOneView(listView, swipeDirection) {
                    // The index moves by swipeDirection only in the animation's callback, after
                    // the slide has run.
                    floating.currentIndex += swipeDirection
                }
                true
            },
            getResolutions = { _, _ ->
                floating.currentIndex.let {
                    // Swiping in the first direction is refused at index 0 and in the third at
                    // index length - 1, while the second and fourth are always refused. For
                    // example, with length 2 at index 0, only the third direction is Yes.
                    DataSwipeResolutions(
                        if(it == 0) EnumSwipeResolution.No else EnumSwipeResolution.Yes,
                        EnumSwipeResolution.No,
                        if(it == floating.length - 1) EnumSwipeResolution.No else EnumSwipeResolution.Yes,
                        EnumSwipeResolution.No
                    )
                }
            }
        )

    }

    override fun getInAppUrl() = "/subscribers/community/$communityId"
}
