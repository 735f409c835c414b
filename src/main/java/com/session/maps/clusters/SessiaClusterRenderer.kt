/*
 * Renders map clusters and cluster items as markers on a Google map. Clusters, and items that
 * carry a "count", get a cached background bitmap with the summed count drawn on it. Other items
 * get either a remote-image marker from SessiaServerGiftBulletHelper or a colored bullet from
 * MarkerIconFactory. Each marker's tag holds a ClusterHolder for a cluster, or the item itself.
 * Grouping happens only for clusters of more than one item while currentZoom is below 19, and each
 * item's isMarker flag records whether it is drawn on its own (true) or inside a cluster icon
 * (false).
 */
package com.session.maps.clusters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.session.core.extensions.wrap
import com.session.maps.MapDrawables
import com.garraria.AppHolder
import com.garraria.CanvasUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmaps
import com.garraria.setting.SettingHelper
import com.garraria.ui.ViewSize
import com.garraria.updater.int
import com.garraria.updater.string

class SessiaClusterRenderer(
    map: GoogleMap,
    clusterManager: MapClusterManager,
    viewedArrayStorage: SettingHelper.Storage<java.util.ArrayList<Int>>
): DefaultClusterRenderer<MapClusterItem>(
        AppHolder.get(),
        map,
        clusterManager
    ), GoogleMap.OnCameraIdleListener {

    /**
     * Bullet factory sized to RealSizes.d32, used for items without a "marker_image".
     */
    private val sessiaBulletHelper: MarkerIconFactory = MarkerIconFactory(RealSizes.d32)
    private val sessiaServerGiftBulletHelper: SessiaServerGiftBulletHelper =
        SessiaServerGiftBulletHelper(
            clusterManager,
            viewedArrayStorage
        )

    /**
     * Every cluster icon is drawn as a RealSizes.d44 square.
     */
    private val clusterSize: ViewSize =
        ViewSize(RealSizes.d44,
            RealSizes.d44
        )

    /**
     * Lazy, so the resource is decoded only when the first cluster icon is drawn.
     */
    private val bitmapBkg: Bitmap by lazy {
        ResourceBitmaps.get(MapDrawables.marker_cluster_bkg)
    }

    /**
     * Delegates to the helper, which stores the id and re-adds the item so its marker renders
     * again.
     */
    fun markViewed(item: MapClusterItem){
        sessiaServerGiftBulletHelper.markViewed(item)
    }


    /**
     * Sums each item's "count", counting a missing value as 0, and falls back to the number of
     * items when the total is not positive. For example, counts 3 and 4 give "7", while three
     * items without counts give "3".
     */
    private fun getClusterIcon(clusterItemFields: Collection<MapClusterItem>): Bitmap {
        var clustersCount = 0
        clusterItemFields.forEach {
            it.isMarker = false
            clustersCount += it.data.getInteger(0, "count") ?: 0
        }
        if (clustersCount <= 0){
            clustersCount = clusterItemFields.size
        }
        val text = "$clustersCount"
        // The key depends only on the text, so every cluster showing the same number shares one
        // cached bitmap.
        val key = "SessiaClusterMarker $text"

        val w = clusterSize.width
        val h = clusterSize.height
        return ImageLoader.getBitmapFromMemCache(key) ?: run {
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val rect = Paints.Rect.apply { set(0, 0, w, h) }
            CanvasUtils.DrawImage(canvas, bitmapBkg, rect, false)

            // Shorter numbers get larger text: 19 for one digit, 18 for two, 17 for three or more.
            val longtextlength = 17 + when(text.length){
                1 -> 2
                2 -> 1
                else -> 0
            }
            val sl = Paints.GetSL(text, Layout.Alignment.ALIGN_CENTER,
                "OpenSans-Regular.ttf", longtextlength,
                -10404866)
            // The text is drawn centred on half the width and spans the full height of the icon.
            val iStaticLayout = sl.wrap()
            iStaticLayout.draw(canvas,
                (w / 2).toInt(),
                0,
                h.toInt())
            // Cached so that later clusters with the same count reuse this bitmap.
            ImageLoader.addBitmapToMemoryCache(key, bitmap)
            bitmap
        }
    }

    override fun onBeforeClusterRendered(
        cluster: Cluster<MapClusterItem>,
        markerOptions: MarkerOptions
    ) {
        cluster.items
        val bitmap = getClusterIcon(cluster.items)
        val title = "${cluster.items.size}"
        markerOptions.title(title)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    override fun onClusterRendered(
        cluster: Cluster<MapClusterItem>,
        marker: Marker
    ) {
        // Stores the cluster together with its icon size on the marker's tag.
        marker.tag = ClusterHolder(cluster, clusterSize)
        super.onClusterRendered(cluster, marker)
    }

    override fun onClusterUpdated(
        cluster: Cluster<MapClusterItem>,
        marker: Marker
    ) {
        val title = "${cluster.items.size}"
        // Redraws only when the item count changes; if only the membership changes, the old tag
        // and icon are kept.
        if (marker.title != title) {
            marker.tag = ClusterHolder(cluster, clusterSize)
            cluster.items?.let { items ->
                val bitmap = getClusterIcon(items)
                marker.title = title
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }
        }
    }

    override fun onClustersChanged(clusters: Set<out Cluster<MapClusterItem>>) {

        super.onClustersChanged(clusters)
    }

    override fun onCameraIdle() {
    }

    override fun shouldRenderAsCluster(cluster: Cluster<MapClusterItem>): Boolean {
        // For example, a two-item cluster is grouped at zoom 18.5, but at zoom 19 its items are
        // drawn one by one; a single item is never grouped.
        return cluster.size > 1 && currentZoom < 19
    }

    override fun onBeforeClusterItemRendered(
        item: MapClusterItem,
        markerOptions: MarkerOptions
    ) {
        // An item with a "count" gets the cluster-style icon showing its own count.
        val count = item.data.int("count")
        if (count != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getClusterIcon(listOf(item))))
        } else {
            item.isMarker = true
            markerOptions.title(item.title)

            // When "marker_image" is present, the helper supplies the icon; it returns a blank
            // placeholder until the image loads, and null when the item has no "id".
            val markerImage = item.data.string("marker_image")?.let {
                markerOptions.icon(sessiaServerGiftBulletHelper.createMarker(item))
                it
            }
            if (null == markerImage) {
                // A missing or unparseable "color" leaves the bullet gray; "#FF0000" or "red" both
                // parse, "abc" stays gray.
                val colorHex = item.data.string("color")
                var color = Color.GRAY
                if (colorHex != null) {
                    val parsedColor = try {
                        Color.parseColor(colorHex)
                    } catch (e: Throwable) {
                        null
                    }
                    parsedColor?.let { color = it }
                }
                // A failure while creating the icon is logged, and the options keep their default
                // icon.
                try {
                    val markerIcon = sessiaBulletHelper.createMarker(color)
                    markerOptions.icon(markerIcon)
                } catch (e: Throwable) {
                    Logger.send("ErrorClusterBitmap", e)
                }
            }
        }
    }

    override fun onClusterItemRendered(
        clusterItem: MapClusterItem,
        marker: Marker
    ) {
        // Items are tagged with themselves, unlike clusters, which get a ClusterHolder.
        marker.tag = clusterItem
        super.onClusterItemRendered(clusterItem, marker)
    }

    override fun onClusterItemUpdated(
        item: MapClusterItem,
        marker: Marker
    ) {
        marker.tag = item
        super.onClusterItemUpdated(item, marker)
    }

    /**
     * Read by shouldRenderAsCluster; at its starting value of 0, every multi-item cluster is
     * grouped.
     */
    internal var currentZoom = 0f
}
