/*
 * Lists the users who liked one post in a three-column grid screen, reachable at the in-app URL
 * /post/{postId}/likes. Its recycle view requests the community post-likes API with postId and
 * maps each dynamic result into a friend item carrying grid padding, the like date, the post's
 * like-counter key and a new flag. Filtering goes to the default filter helper, and the screen has
 * no placeholder, icons or handled actions.
 */
package com.session.posts.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.data.DataItemNoDataFix
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.IScreenHasRequestRecycle
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.garraria.ScreenUtils
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.string

@Keep
class UIScreenLikes(context: Context, private val postId: Int) : BaseScreen(context), IScreenFilter, IScreenGetUrl, IScreenHasRequestRecycle {

    override fun getInAppUrl(): String = "/post/$postId/likes"
    override fun getTitle(): CharSequence = ScreenUtils.getStr("likes")

    private val listView = getUIRecycle().apply {
        setGrid(3)
        setCustomGetListFunction { request, args ->
            val items = arrayListOf<Any>()
            val list = request.getList(*args)
            list.forEach { any ->
                val data = any as? DataResultDynamic.DataItemDynamic
                if (data != null) {
                    val item = data.getItem("id", getCoreUiItemFriend().subtypeSubscribe, "user")
                    if (item != null) {
                        item.itemOffset = AppConst.GridPadding1
                        item.setString(data.string("created_at"), "date_image")
                        // Each row gets the same counter key, derived from postId alone.
                        item.setString(ICountersHelper.getPostLikesKey(postId), "counter_key")
                        item.setBoolean(data.bool("new"), "new")
                        items.add(item)
                    }
                }
            }
            // An empty list becomes a single DataItemNoDataFix only when the request already holds
            // a cached response for these args; without a cache, the list stays empty.
            if (items.isEmpty() && (request as? Request<*>)?.hasCache(*args) == true) {
                items.add(DataItemNoDataFix())
            }
            items
        }
        // postId is the request argument here, and the same id also names the URL and the counter
        // key.
        setData(getApi().communitiesApi.getCommunityPostLikes, postId)
    }

    override fun getListView(): UIRequestRecycle = listView
    override fun setFilter(filter: String?) = setDefaultFilter(listView, filter)
    override fun getPlaceholder(): CharSequence? = null
    override fun getIcons(): ArrayList<DataShellIcon>? = null
    override fun handle(itemId: Int, sender: Any?) {}
}
