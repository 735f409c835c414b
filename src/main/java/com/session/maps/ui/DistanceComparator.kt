/*
 * Orders cluster items by spherical distance, nearest first, from fromLocation, or from the
 * clicked item's position when fromLocation is null.
 */
package com.session.maps.ui

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.session.maps.clusters.MapClusterItem

internal class DistanceComparator<T>(private val fromLocation: LatLng?,
                                    private val clickedObj: MapClusterItem) : Comparator<T> {

    /**
     * Both operands are cast to MapClusterItem, so other element types throw ClassCastException.
     * With a null fromLocation, the clicked item sorts first at distance zero.
     */
    override fun compare(o1: T, o2: T): Int = SphericalUtil.computeDistanceBetween(
            fromLocation ?: clickedObj.position,
            (o1 as MapClusterItem).position
    ).compareTo(
            SphericalUtil.computeDistanceBetween(
                    fromLocation ?: clickedObj.position,
                    (o2 as MapClusterItem).position
            )
    )
}
