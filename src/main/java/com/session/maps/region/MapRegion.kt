/*
 * Describes a map rectangle (left-bottom and right-top corners) together with zoom and optional
 * category, store and gift filters. contains tests whether another region lies inside this one,
 * and getArgs lazily builds marker-request arguments from the corners and filters. getMultiplied
 * returns an enlarged region that keeps the same zoom and filters.
 */
package com.session.maps.region

import com.google.android.gms.maps.model.LatLng
import com.session.core.interfaces.getApi

class MapRegion(
    val leftBottom: LatLng,
    val rightTop: LatLng,
    val zoom: Float,
    val category: Int?,
    val storeId: Int?,
    val gift: Boolean?
) {
    /**
     * Edges count as inside; all four bounds must hold.
     */
    fun contains(region: MapRegion) =
        leftBottom.latitude <= region.leftBottom.latitude &&
                rightTop.latitude >= region.rightTop.latitude &&
                leftBottom.longitude <= region.leftBottom.longitude &&
                rightTop.longitude >= region.rightTop.longitude

    /**
     * Filled on the first successful getArgs call. If the API call throws, it stays null, so the
     * next call tries again.
     */
    private var args: Array<Any?>? = null
    fun getArgs(): Array<Any?>? {
        if (args == null)
            try {
                // storeId?.let { false } passes false when a store id is set and null otherwise.
                args = getApi().marketplaceApi.argsForGetMarkers(
                    leftBottom.latitude.toFloat(),
                    leftBottom.longitude.toFloat(),
                    rightTop.latitude.toFloat(),
                    rightTop.longitude.toFloat(),
                    category,
                    groupingThresholdConst,
                    null,
                    storeId,
                    storeId?.let { false },
                    gift
                )
            } catch (e: Throwable) {
            }
        return args
    }

    /**
     * Centers on latLng, or on the box center if latLng is null, and spans deltaLat × zoom by
     * deltaLong × zoom; e.g. zoom 4 and a 0.1° span give 0.4°, running from center − 0.2 to center
     * + 0.2.
     */
    fun getMultiplied(
        latLng: LatLng? = null,
    ): MapRegion {
        val mul = zoom / 2

        val deltaLat = rightTop.latitude - leftBottom.latitude
        val deltaLong = rightTop.longitude - leftBottom.longitude

        val lLat = latLng?.latitude ?: (leftBottom.latitude + deltaLat / 2)
        val rLng = latLng?.longitude ?: (leftBottom.longitude + deltaLong / 2)

        val dHalfLat = deltaLat * mul
        val dHalfLong = deltaLong * mul

        val rLat = lLat + dHalfLat
        val lLng = rLng + dHalfLong

        val left = LatLng(lLat - dHalfLat, rLng - dHalfLong)
        val right = LatLng(rLat, lLng)
        return MapRegion(left, right, zoom, category, storeId, gift)
    }

    override fun toString(): String {
        return "MapRegion{$leftBottom $rightTop $zoom $category $storeId $gift}"
    }

    /**
     * Passed by getArgs into every marker-request argument array.
     */
    private val groupingThresholdConst: Int = 2000
}
