package com.session.maps.clusters

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.garraria.AppHolder
import com.garraria.setting.SettingHelper

/**
 * Cluster manager of the markets map: items are drawn by SessiaClusterRenderer, which keeps the
 * viewed gift ids in viewedArrayStorage.
 */
class MapClusterManager(
    map: GoogleMap,
    viewedArrayStorage: SettingHelper.Storage<java.util.ArrayList<Int>>
) : ClusterManager<MapClusterItem>(AppHolder.get(), map) {

    private val sessiaRenderer = SessiaClusterRenderer(map, this, viewedArrayStorage)

    init {
        setRenderer(sessiaRenderer)
    }

    override fun getRenderer(): SessiaClusterRenderer = sessiaRenderer

    /** Markers drawn for single items. */
    val markers: Collection<Marker> get() = markerCollection.markers

    /** Markers drawn for clusters. */
    val clusterMarkers: Collection<Marker> get() = clusterMarkerCollection.markers
}
