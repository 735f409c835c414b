/*
 * Adapts a map position, optional title and snippet, and a data item to the clustering library's
 * ClusterItem, so the library can group the item and read it through the three getters.
 */
package com.session.maps.clusters

import com.google.android.gms.maps.model.LatLng
import com.garraria.ui.MarkerSize
import com.garraria.updater.DataResultDynamic

import com.google.maps.android.clustering.ClusterItem

class MapClusterItem(
    private val position: LatLng,
    private val titleStr: String? = null,
    private val snippet: String? = null,
    internal val data: DataResultDynamic.DataItemDynamic,
    internal var isMarker: Boolean = false
) : ClusterItem {
    var markerSize: MarkerSize? = null

    /**
     * markerSize is not a constructor parameter, so a copy starts with markerSize null.
     */
    fun copy(): MapClusterItem = MapClusterItem(position, titleStr, snippet, data, isMarker)

    override fun getPosition(): LatLng = position
    override fun getTitle(): String? = titleStr
    override fun getSnippet(): String? = snippet
}
