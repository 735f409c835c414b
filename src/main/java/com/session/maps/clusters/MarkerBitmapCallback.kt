package com.session.maps.clusters

import android.graphics.Bitmap
import com.garraria.image.ImageLoader
import kotlin.jvm.internal.Lambda

internal class MarkerBitmapCallback(
    private val key: String,
    private val clusterManagerAccess: SessiaServerGiftBulletHelper,

    private val item: MapClusterItem
) : Function1<Bitmap?, Unit>, Lambda<Unit>(1) {

    /**
     * A null bitmap does nothing. A loaded one evicts key from the memory cache and, if item is
     * still in the cluster manager, swaps it for a copy and reclusters so the marker redraws.
     */
    override fun invoke(bitmap: Bitmap?) {
        bitmap?.let {
            ImageLoader.removeBitmapFromMemCache(key)
            clusterManagerAccess.clusterManager.run {
                if (removeItem(item)) {
                    addItem(item.copy())
                    cluster()
                }
            }
        }
    }
}
