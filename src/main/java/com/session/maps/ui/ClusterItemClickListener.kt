/*
 * Passes a tap on a single item's marker to UIScreenMapsMarketsNear.clickMarker with that item and
 * no cluster. Returning true marks the tap as handled.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager
import com.session.maps.clusters.MapClusterItem

internal class ClusterItemClickListener(private val near: UIScreenMapsMarketsNear,
                                        private val map: GoogleMap) : ClusterManager.OnClusterItemClickListener<MapClusterItem> {

    override fun onClusterItemClick(item: MapClusterItem): Boolean {
        UIScreenMapsMarketsNear.clickMarker(near, map, item, null)
        return true
    }
}
