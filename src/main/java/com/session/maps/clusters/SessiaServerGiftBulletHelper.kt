/*
 * Builds image markers for cluster items from remote images and caches them per item id under a
 * key made of price, discount and viewed state. createMarker returns the cached bitmap, or a blank
 * placeholder, straight away. It starts at most one load per image URL and queues the other items
 * needing that URL in waitingMap. When a load finishes, the image is scaled and cached for every
 * waiting item, and those items are removed and re-added in the cluster manager so they render
 * again. markViewed saves viewed ids to persisted storage, which changes an item's key and leads
 * to a reload with the viewed image.
 */
package com.session.maps.clusters

import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.session.core.utils.priceText
import com.garraria.RealSizes
import com.garraria.image.FakeImage
import com.garraria.image.ImageLoader
import com.garraria.setting.SettingHelper
import com.garraria.ui.ViewSize
import com.garraria.updater.double
import com.garraria.updater.int
import com.garraria.updater.string

class SessiaServerGiftBulletHelper(
internal val clusterManager: MapClusterManager,
private val viewedArrayStorage: SettingHelper.Storage<java.util.ArrayList<Int>>
) {
    /**
     * Scaling makes an image basePixelWidth wide come out widthConst wide.
     */
    private val widthConst: Int = RealSizes.d80
    private val basePixelWidth = 159
    /**
     * Placeholder returned until an item's real bitmap is cached.
     */
    private val emptyBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)

    /**
     * Keyed by URL and holds the items waiting on an in-flight load, so each URL is fetched only
     * once at a time.
     */
    private val waitingMap = HashMap<String, ArrayList<MapClusterItem>>()

    companion object {
        // Shared by every instance and keyed by item id; an entry whose key no longer matches is
        // reloaded.
        private val bitmapCache: HashMap<Int, KeyedBitmap> = HashMap()

        fun cleanCache(){
            bitmapCache.clear()
        }
    }

    private fun keyOf(item: MapClusterItem): String {
        val itemId = item.data.int("id")
        val isViewed = itemId != null && (viewedArrayStorage.get()?.contains(itemId) ?: false)
        // Missing values appear as "null", so price 100 with no discount on a viewed item gives
        // priceText(100) + "_null_true".
        return "${item.data.double("price")?.let { priceText(it) }}_${item.data.double("discount")?.let { priceText(it) }}_$isViewed"
    }

    fun createMarker(item: MapClusterItem): BitmapDescriptor? {
        val markerImage = item.data.string("marker_image")
        val id = item.data.int("id")
        if (null == id || null == markerImage) return null
        val isViewed = viewedArrayStorage.get()?.contains(id) ?: false
        val key = keyOf(item)


        val keyedBitmap = bitmapCache[id]
        // Reloads when there is no entry, or when price, discount or viewed state changed since it
        // was drawn.
        if (keyedBitmap?.key != key) {

            val markerViewedImage = item.data.string("marker_viewed_image")
            // Viewed items use "marker_viewed_image" when it is present.
            val url = if (isViewed && markerViewedImage != null) markerViewedImage else markerImage

            val waiting = waitingMap[url]
            if (waiting == null) {
                val itemArray = arrayListOf(item)
                waitingMap[url] = itemArray
                ImageLoader.Load(FakeImage { fileBitmap ->
                    fileBitmap?.run {

                        val imageWidth = item.data.int("marker_image_width") ?: basePixelWidth
                        // For example, with "marker_image_width" 318, w is twice widthConst, and
                        // the height keeps the source aspect ratio.
                        val w = widthConst * imageWidth / basePixelWidth

                        // Only the scaled copy is kept; the full image is evicted from the
                        // loader's memory cache.
                        ImageLoader.removeBitmapFromMemCache(url)
                        val scaled = Bitmap.createScaledBitmap(this, w, this.height * w / this.width, true)
                        bitmapCache[id] = KeyedBitmap(key, scaled)
                        var changed = false
                        waitingMap[url]?.forEach {
                            it.data.int("id")?.let { itemId ->
                                if (itemId != id) bitmapCache[itemId] = KeyedBitmap(keyOf(it), scaled)
                            }
                            clusterManager.run {
                                // Only items still in the manager are replaced, and re-adding a
                                // copy makes the renderer draw them again.
                                if (removeItem(it)){
                                    addItem(it.copy())
                                    changed = true
                                }
                            }
                        }
                        if (changed) {
                            // Reclusters once, without animation, after all waiting items are
                            // replaced.
                            clusterManager.setAnimation(false)
                            clusterManager.cluster()
                        }
                    }
                    // Runs even when the load yields null, so the next call for this URL starts a
                    // new load.
                    waitingMap.remove(url)
                }, url)
            } else {
                // Prevents duplicates in the queue.
                if (waiting.contains(item).not()) waiting.add(item)
            }
        }
        // A stale entry is still returned, so the marker shows its previous image until the new
        // one loads.
        val bitmap = keyedBitmap?.bitmap ?: emptyBitmap
        bitmap?.run {
            // Records the size of the icon actually returned.
            item.markerSize = ViewSize(width, height)
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun markViewed(item: MapClusterItem) {
        val id = item.data.int("id") ?: return
        val arrayList = viewedArrayStorage.get() ?: ArrayList()
        // An id that is already stored changes nothing.
        if (!arrayList.contains(id)) {
            arrayList.add(id)
            // Keep only the 100 most recently viewed ids
            while (arrayList.size > 100) {
                // Drops from the front, so adding a 101st id removes the oldest.
                arrayList.removeAt(0)
            }
            viewedArrayStorage.save(arrayList)
            clusterManager.run {
                // Re-adding a copy makes the item render again under its new viewed key; nothing
                // happens if the item is absent.
                if (removeItem(item)) {
                    setAnimation(false)

                    addItem(item.copy())
                    cluster()
                }
            }
        }
    }
}
