/*
 * Shows communities from the posts communities request in a two-column grid. Once data is cached,
 * it puts an "all communities" entry first. Items can be filtered by title, and tapping the
 * subscribe action toggles the subscription. The companion registers both item subtypes before any
 * list is built. The init block wires the click listeners and the custom list builder before it
 * calls setData. setInternalFilter shares the query with the list builder and rebuilds the list.
 */
package com.session.posts.ui.community

import android.content.Context

import androidx.annotation.Keep

import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.extensions.setBackgroundSafe
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.ICommunitiesApi
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.interfaces.api
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.uiRecycle
import com.session.core.utils.ResourceHelper
import com.session.posts.api.PostsApi
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.int_
import com.garraria.updater.list
import com.garraria.updater.string

import kotlinx.coroutines.launch

@Keep
abstract class BaseUIScreenCommunities(context: Context): BaseScreen(context), IScreenDynamicHeader {
    companion object {
        init {
            // This runs once, when the class is first loaded, so these subtype names resolve by
            // the time list items are created.
            ListVisualizer.Register("UIScreenCommunitiesSubtypeCommunity", ::UIItemCommunity)
            ListVisualizer.Register("UIScreenCommunitiesSubtypeCommunityAdd", ::UIItemCommunityAdd)
        }
    }

    private val request: SimpleRequestDynamic = PostsApi.communities
    /**
     * Null or blank shows every community; the value is trimmed only when the list is built.
     */
    private var query: String? = null
    private var listView: UISessionRequestRecycle

    protected fun setInternalFilter(query: String?) {
        // The query is stored first because reloadAdapter reruns the custom list function, which
        // reads it.
        this.query = query
        listView.reloadAdapter()
    }

    init {
        listView = uiRecycle.apply {
            setGrid(2)
            setActionListener("UIScreenCommunitiesActionCommunityClicked") { _, _, item ->
                if (item !is DataResultDynamic.DataItemDynamic) return@setActionListener
                val id = item.getInteger(null, "community", "id")
                // -1000 marks the synthetic entry added in the list builder, so it goes to the
                // settings route instead of a community page.
                if(id == -1000)
                    Urls.runAnyUrl(
                        context,
                        "/communities/settings"
                    ) else Urls.runAnyUrl(context, "/community/" + id)
            }
            setActionListener("UIScreenCommunitiesActionCommunityEditClicked") { _, _, item ->
                if (item !is DataResultDynamic.DataItemDynamic)
                    return@setActionListener
                // This uses the item's own id, not the nested community id that the other two
                // listeners read.
                Urls.runAnyUrl(context, "/community/edit/" + item.id)
            }
            setActionListener("UIScreenCommunitiesActionCommunitySubscribeClicked") { _, _, item ->
                if (item !is DataResultDynamic.DataItemDynamic)
                    return@setActionListener
                //Community id
                val id = item.int_("community", "id") ?: return@setActionListener
                //Set state item community before request
                var state = item.bool("subscribe") ?: return@setActionListener
                // Optimistic toggle: the item is flipped and redrawn before the request, so a true
                // subscribe flag shows false at once.
                state = !state
                item.setBoolean(state, "subscribe")
                update(item)

                this@BaseUIScreenCommunities.launch {
                    val data = ICommunitiesApi.DataSelectedCommunity(id, state)

                    //API Request
                    //Response communities
                    val response = api.communitiesApi.communitySettingsPost.sendAsync(*Args(listOf(data))).await()
                    // A failed request puts back the old value, so the grid again shows the state
                    // before the tap.
                    if(!response.isOk) {
                        item.setBoolean(!state, "subscribe")
                        update(item)
                        return@launch
                    }
                    //Get target community
                    val communities = response.data.list("items")
                    // Looks for the returned item whose community.id equals the tapped id. Items
                    // without an id return false and are skipped.
                    val target = communities?.firstOrNull {
                        ((it as DataResultDynamic.DataItemDynamic).int_("community", "id")
                            ?: return@firstOrNull false) == id
                    } as? DataResultDynamic.DataItemDynamic ?: return@launch

                    //Update community in recycle view
                    item.setInteger(target.int_("community", "subscribers_count")
                            ?: return@launch, "community", "subscribers_count")
                    // Only subscribers_count is copied from the response; the subscribe flag keeps
                    // its optimistic value.
                    update(item)
                }
            }
        }

        // This runs on every reload, so the query and cache state are checked again each time.
        listView.setCustomGetListFunction { _, args ->
            val value = query?.trim()
            val list = request.createListByIdPath(
                arrayOf<Any?>("community", "id"), "UIScreenCommunitiesSubtypeCommunity",
                Request.EmptyArgs)

            //Asemble list
            PostsApi.assembleCommunityList(list)

            // Entry with id -1000 opens the communities settings
            if(request.hasCache(*args)) {
                // The entry is added only once the request holds cached data for these args, so it
                // never shows before the first load.
                list.add(0, DataResultDynamic.DataItemDynamic().apply {
                    id = -1000
                    subtype = "UIScreenCommunitiesSubtypeCommunity"
                    itemOffset = AppConst.GridPadding1
                    setJSONObject(JSONObject(), "community")
                    setInteger(-1000, "community", "id")
                    setString(ResourceHelper.getUrl("community_choose_webp"),
                        "community", "logo_image")
                    setString(getStr("community_all"), "community", "title")
                    setString("#9847ed","community","color")
                })
            }

            // The match ignores case: the query "art" keeps "Smart Art" and drops "Music". Items
            // with no title stay, and the synthetic entry is filtered like the others.
            if(!value.isNullOrEmpty()) list.removeAll {
                val title = (it as? DataResultDynamic.DataItemDynamic)?.string("community", "title")
                title != null && !title.contains(value, true)
            }

            // A query that matches nothing gives a single "not found" item, but only when cached
            // data exists, so the grid stays empty while loading.
            if (list.isEmpty() && request.hasCache(*args))
                list.add(DataItemNoDataFix(getStr("community_not_found")))

            list
        }

        // Called last, after the listeners and list builder are in place.
        listView.setData(request)
    }

    override fun onInitHeader(manager: IDynamicHeaderManager, page: DataDynamicHeaderPage) {
        // The header starts with no background.
        setBackgroundSafe(null)
    }

    override fun onHeaderScroll(offset: Int) {
    }

    override fun getTitle(): String {
        return getStr("screen_communities_title")
    }


}
