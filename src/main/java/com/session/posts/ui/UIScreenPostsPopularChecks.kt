/*
 * Shows a feed of popular-check posts filtered by longitude and latitude. It starts from the last
 * coordinates any instance saw and switches to the device location once that arrives. The
 * coordinates live in the companion, so a new screen opens with them.
 */
package com.session.posts.ui

import android.content.Context
import com.session.core.data.DataPost
import com.session.core.extensions.getStr
import com.session.core.interfaces.IMapsHelper
import com.session.posts.api.PostsApi
import com.garraria.ArgumentHasher
import com.garraria.modules.Helpers
import com.garraria.updater.Request
import kotlinx.coroutines.launch

internal class UIScreenPostsPopularChecks(context: Context): BaseUIScreenPosts(context, PostsApi.postsPopularChecks, Request.Args(lastLon, lastLat), DataPost.FeedType.Other) {
    private val myLocationDeferred = Helpers.get(IMapsHelper::class.java)?.getMyLocationAsync(context)
    private var lon: Float? = lastLon
    private var lat: Float? = lastLat
    /**
     * Hash of the arguments currently in use, so an unchanged location does not trigger a reload.
     */
    private var lastHash = ArgumentHasher.Get(lon, lat)

    init {
        emptyBgResource = "feed_no_posts_bottom_bg"
        launch {
            val location = myLocationDeferred?.await()
            // A null location leaves the feed on its starting coordinates, and a missing maps
            // helper skips the wait entirely.
            if (location != null) { // else ignore
                setScreenData(location.longitude.toFloat(), location.latitude.toFloat())
            }
        }
    }

    private fun setScreenData(lon: Float?, lat: Float?) {
        val hash = ArgumentHasher.Get(lon, lat)
        if (hash == lastHash) return
        this.lon = lon
        this.lat = lat
        lastLon = lon
        lastLat = lat
        lastHash = hash
        setNewArgs(Request.Args(lon, lat))
    }

    override fun getTitle() = getStr("popular_checks")
    override fun getInAppUrl(): String = "/posts/popular_checks"

    companion object {
        private var lastLon: Float? = null
        private var lastLat: Float? = null
    }
}
