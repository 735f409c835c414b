/*
 * Wraps one gift entry from a dynamic server result and gives the list updater its identity. The
 * index picks the entry from the "store"/"gifts" array. The list updater builds a UIItemKicksSwipe
 * view for it.
 */
package com.session.gifts.ui.swipe

import com.session.core.interfaces.DataVideoPlayer
import com.session.core.interfaces.IMapsHelper
import com.session.core.utils.CropType
import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.int_
import com.garraria.updater.string
import java.lang.ref.WeakReference

class DataItemKicksSwipe(val data:DataResultDynamic, val index:Int, map:IMapsHelper.IScreenMapsMarketsNear):
    IListRequest.IdentifiedItem {

    /**
     * A weak reference lets the map screen be collected while items still exist, and parentMap
     * then returns null.
     */
    private val weakMap = WeakReference(map)

    val parentMap:IMapsHelper.IScreenMapsMarketsNear?
        get() = weakMap.get()

    /**
     * Falls back to an empty string when the id is missing, so the type is Any.
     */
    val kickId:Any = data.int_("store", "gifts", index, "id") ?: ""
    val deliveryCostId = data.int_("delivery_cost_id")

    fun createVideoPlayerData() = DataVideoPlayer(data.string("store", "gifts", index, "video") ?: "",
        previewUrl = data.string("store", "gifts", index, "image"),
        cropVideo = CropType.CropIf20PercentEmpty,
        cropPreview = CropType.CropIf20PercentEmpty)

    /**
     * Equal gift id and delivery cost id give the same identity, so the list treats the item as
     * the same row.
     */
    override fun getId():Int
        = ArgumentHasher.Get("DataItemKicksSwipe", kickId, deliveryCostId)

    /**
     * Any change in the wrapped result changes this value, which marks the row as modified.
     */
    override fun getModifyId():Int
        = data.hashCode()


    companion object {
        // Runs when the companion is initialised and maps this data class to its view factory.
        init {
            ListVisualizer.Register(DataItemKicksSwipe::class.java) { UIItemKicksSwipe(it) }
        }
    }
}
