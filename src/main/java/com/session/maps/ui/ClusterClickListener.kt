/*
 * Passes a tap on a cluster marker to UIScreenMapsMarketsNear.clickMarker with no item and that
 * cluster. Returning true marks the tap as handled.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.session.maps.clusters.MapClusterItem

internal class ClusterClickListener(private val near: UIScreenMapsMarketsNear,
                                    private val map: GoogleMap) : ClusterManager.OnClusterClickListener<MapClusterItem> {

    override fun onClusterClick(cluster: Cluster<MapClusterItem>): Boolean {
        UIScreenMapsMarketsNear.clickMarker(near, map, null, cluster)
        return true
    }
}
