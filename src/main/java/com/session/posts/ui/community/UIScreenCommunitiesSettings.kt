/*
 * Shows communities in a two-column grid where each one can be subscribed or unsubscribed, opened,
 * edited and filtered by title. The companion registers the item view for the community subtype
 * when the class is first initialized. The list function then tags each loaded row with that
 * subtype, so rows are drawn with that view. A subscribe click flips the flag on screen at once
 * and posts the new setting. The reply then either supplies the new subscriber count or causes the
 * old flag to be restored.
 */
package com.session.posts.ui.community

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.runUrl
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.ICommunitiesApi
import com.session.core.interfaces.api
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.core.ui.shell.nav.uiRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.int_
import com.garraria.updater.list
import kotlinx.coroutines.launch

@Keep
class UIScreenCommunitiesSettings(context: Context) : BaseScreen(context), IScreenFilter {
    companion object {
        init {
            ListVisualizer.Register("UIScreenCommunitiesSubtypeCommunity") {context -> UIItemCommunity(context)}
        }
    }

    private val listView: UISessionRequestRecycle = uiRecycle.apply {
        setGrid(2)
        setEnabled(false)

        // A click without a community id or a current flag is ignored. For example, with subscribe
        // true the row shows false at once and the request sends that id with false.
        setActionListener("UIScreenCommunitiesActionCommunitySubscribeClicked") { _, _, item ->
            if (item !is DataResultDynamic.DataItemDynamic) return@setActionListener
            val communityId = item.int_("community", "id") ?: return@setActionListener
            val oldSubscribed = item.bool("subscribe") ?: return@setActionListener
            val newSubscribed = !oldSubscribed
            item.setBoolean(newSubscribed, "subscribe")
            update(item)
            this@UIScreenCommunitiesSettings.launch {
                val request =
                    api
                        .communitiesApi
                        .communitySettingsPost
                        .sendAsync(*Args(listOf(ICommunitiesApi.DataSelectedCommunity(communityId, newSubscribed))))
                        .await()
                // On success, only the matching community's subscribers_count is copied from the
                // reply's "items". The flag keeps its local value. If the list, entry or count is
                // absent, the row stays as it was after the toggle.
                if (request.isOk) {
                    val nodes = request.data.list("items") ?: return@launch
                    val updatedCommunity =
                        nodes.firstOrNull { it.int_("community", "id") == communityId } ?: return@launch
                    val subscribersCount =
                        updatedCommunity.int_("community", "subscribers_count") ?: return@launch
                    item.setInteger(subscribersCount.toInt(), "community", "subscribers_count")
                    update(item)
                } else {
                    // Roll back the optimistic toggle when the request fails
                    item.setBoolean(oldSubscribed, "subscribe")
                    update(item)
                }
            }
        }

        setActionListener("UIScreenCommunitiesActionCommunityClicked") { _, position, _ ->
            openCommunity(position)
        }
        // Opens the edit URL built from the row item's id, using the context the screen was built
        // with.
        setActionListener("UIScreenCommunitiesActionCommunityEditClicked") { _, _, item ->
            (item as? DataResultDynamic.DataItemDynamic)?.also {
                Urls.runAnyUrl(context,"/community/edit/${it.id}")
            }
        }
    }

    private val request: SimpleRequestDynamic =
        api
            .communitiesApi
            .communitySettings


    init {
        // Both arguments are ignored. Rows are keyed by community.id and tagged with the subtype
        // registered in the companion. Each dynamic row also gets the grid padding offset.
        listView.customGetListFunction = { _, _ ->
            val data =
                request
                    .createListByIdPath(arrayOf("community", "id"),"UIScreenCommunitiesSubtypeCommunity", Request.EmptyArgs)
            data.forEach {
                if (it !is DataResultDynamic.DataItemDynamic) return@forEach
                it.itemOffset = AppConst.GridPadding1
            }
            data
        }

        // The custom list function is assigned above, before the request is bound here.
        listView.setData(request)
    }

    private fun openCommunity(id: Int) = runUrl("/community/$id")

    override fun getPlaceholder(): CharSequence? = getStr("community_name")
    /**
     * Rows are matched only on community.title, and rows that are not dynamic supply no text. The
     * not-found string is passed to the default filter along with the list.
     */
    override fun setFilter(text: String?) {
        setDefaultFilter(
            listView,
            text,
            { item -> (item as? DataResultDynamic.DataItemDynamic)?.let { listOf(it.getString(null, "community", "title")) } },
            getStr("community_not_found")
        )
    }

    override fun getTitle() = getStr("screen_community_settings_title")
    override fun getInAppUrl(): String = "/communities/settings"
}
