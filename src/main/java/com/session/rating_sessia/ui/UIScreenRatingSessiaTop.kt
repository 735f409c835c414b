/*
 * Shows a ranked top list for one rating type, optionally scoped to a user and a store. The
 * constructor fills in missing ids from the launching url, gives the list a loader that builds the
 * rows, and starts loading. The loader adds a title row and a delimiter row and flags the current
 * user's row. After the first non-empty adapter set, the list scrolls to that user's row.
 * Attaching the screen to a window triggers a refresh.
 */
package com.session.rating_sessia.ui

import android.content.Context
import com.session.core.Urls
import com.session.core.api.getRequestProfile
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class UIScreenRatingSessiaTop(context : Context,
                              private val typeId : Int,
                              private var userId : Int?,
                              private var storeId : Int?) : BaseScreen(context) {

    /**
     * Used both as the place count passed to argsTopList and as the index of the delimiter row.
     */
    private val firstPlaces = 100
    /**
     * Passed as a request argument and also used as the auto-scroll threshold: a matching row at
     * index 0 to 5 is left in place.
     */
    private val border = 5

    private val listView = getUIRecycle()
    private val request = api.ratingSessiaApi.topList

    override fun getInAppUrl(): String {
        // With userId 7 and storeId 3 this gives
        // "/rating/sessia/top/{typeId}?user_id=7&store_id=3"; with only storeId set it gives
        // "?store_id=3".
        return "/rating/sessia/top/$typeId" + StringBuilder().also { builder ->
            userId?.let {
                builder.append("?user_id=$it")
            }
            storeId?.let {
                if (builder.isEmpty()){
                    builder.append("?")
                }else{
                    builder.append("&")
                }
                builder.append("store_id=$it")
            }
        }
    }

    override fun getTitle(): CharSequence = getStr("rating")

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }

    init {

        // Fall back to the ids given in the url that opened the screen
        userId = userId ?: Urls.runnedMap?.get("user_id")?.toIntOrNull()
        storeId = storeId ?: Urls.runnedMap?.get("store_id")?.toIntOrNull()

        // Read once from the cached profile and used when no userId was given.
        val myUserId = getRequestProfile().getCacheData()?.id

        listView.customGetListFunction = { _, args ->
            ArrayList<Any>().also {
                it.addAll(request.getList(*args))
                // For example, 150 rows get the delimiter at index 100. The title is inserted at 0
                // afterwards, so the delimiter ends up at 101.
                if (it.size > firstPlaces){
                    it.add(firstPlaces, DataItemRatingTopDelimiter(0))
                }
                (request.getCacheData(*args) as DataResultDynamic?)?.getString("", "name")?.let { topName ->
                    it.add(0, DataItemRatingTopTitle(topName))
                }
                // Every dynamic row gets "isCurrent" set, so rows that don't match are cleared as
                // well as the match being set.
                it.forEach { item ->
                    if (item is DataResultDynamic.DataItemDynamic) {
                        val currentUserId = userId?:myUserId
                        item.setBoolean(item.getInteger(0, "id") == currentUserId, "isCurrent")
                    }
                }
            }
        }

        // Makes sure the auto-scroll runs only once, not on every reload.
        var isFirstAdapterSet = true

        listView.setOnAfterAdapterSet { items ->
            if (items.isNotEmpty() && isFirstAdapterSet){
                isFirstAdapterSet = false
                val currentUserId = userId?:myUserId
                val index = items.indexOfFirst { item ->
                    currentUserId == ((item as? DataResultDynamic.DataItemDynamic)?.getInteger(null, "id"))
                }
                // For example, a match at index 12 scrolls to 11 so the row above stays visible;
                // index 3 or a missing match (-1) does not scroll.
                if (index !in -1..border){
                    listView.scrollToPositionWithOffset(index-1, 0, false)
                }
            }
        }
        listView.setData(request, *api.ratingSessiaApi.argsTopList(typeId, firstPlaces, border, userId, storeId))
    }

    companion object{
        init {
            // Runs once, when the class is first initialized, and binds the top list's subtype to
            // UIItemRatingTop.
            ListVisualizer.Register(api.ratingSessiaApi.topList.subtype) {
                UIItemRatingTop(it)
            }
        }
    }
}
