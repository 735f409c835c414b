/*
 * Tracks, per category id, which object ids have not been seen yet, and keeps them in a map
 * persisted through SettingHelper.Storage. checkNew compares a freshly loaded list with the
 * previous one on the main thread and records the unseen ids. If anything was added, it fires the
 * change event once. isNew and hasNew query the stored lists, read removes one id, and clear
 * empties the map. Each list is trimmed to its last 300 ids, and most writes are saved later
 * through saveDelayed rather than at once.
 */
package com.session.core.utils

import android.graphics.Color
import android.os.Looper
import android.text.SpannableStringBuilder

import com.garraria.Dimen
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.setting.SettingHelper

import java.util.ArrayList

object CheckNewDataHelper {

    const val Comments = 0
    const val Posts = 1
    const val Notification = 2
    const val Chat = 3
    const val Support = 4

    /**
     * Fired with the category id as payload by checkNew, read and the list version of markAsNew
     * whenever stored ids change.
     */
    private val EventChanged = EventsUtils.Id("NewDataObserverChanged")

    // Keeps only the last 300 ids
    private fun cleanSet(list: ArrayList<*>) {
        // New ids are appended at the end, so the oldest sit at the front; with 305 ids, indices 0
        // to 4 are cleared and 300 remain.
        val last = 300

        if (list.size > last)
            list.subList(0, list.size - last).clear()
    }

    private fun getMap() = storageMap.get()

    /**
     * The methods below mutate the lists obtained through getMap and then ask this storage to
     * save.
     */
    private val storageMap = SettingHelper.Storage(
        EventsUtils.Id("NewDataObserverStorageMap_v6"),
        HashMapCheckNew()
    )

    /**
     * Single-id variant used by checkNew; it fires no event, so the caller can fire one event for
     * the whole batch.
     */
    private fun markAsNew( id: Int?, objectId: Int?) {
        if (id == null || objectId == null) return

        try {
            // The !! throws when the map holds no list for this id; the catch logs it and nothing
            // is stored.
            val list = getMap()[id]!!

            if (!list.contains(objectId)) {
                list.add(objectId)
                cleanSet(list)
                storageMap.saveDelayed(savingDelay)
            }

        } catch (ex: Exception) {
            Logger.send(ex)
        }
    }

    fun<D> checkNew(id: Int?, oldList: ArrayList<D>?, newList: ArrayList<D>?, extractor: (D) -> Int?) {
        if (id == null || oldList == null || newList == null) return

        try {
            // Off the main thread the call is re-issued through Delayed.Run(0) with the same list
            // objects and this call returns, so callers should not change those lists afterwards.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Delayed.Run(0) {
                    checkNew(id, oldList, newList, extractor)
                }
                return
            }

            var isNewExist = false

            // Each new id is searched linearly in oldList, so cost grows as new size times old
            // size; new [5, 7] against old [5] marks only 7.
            for (objNew in newList) {
                val objectId = extractor(objNew)
                // An id of 0 counts as no id and is never marked.
                if (objectId == 0) continue

                var isOld = false

                for (objOld in oldList) {
                    // A failing extractor call on one old item is logged and that item simply does
                    // not match, so the scan goes on.
                    try {
                        if (extractor(objOld) == objectId) {
                            isOld = true
                            break
                        }
                    } catch (ex: Exception) {
                        Logger.send(ex)
                    }
                }

                if (!isOld) {
                    markAsNew(id, objectId)
                    isNewExist = true
                }
            }

            if (isNewExist)
                EventsUtils.Event(EventChanged, id)

        } catch (ex: Exception) {
            Logger.send(ex)
        }
    }

    fun isNew(id: Int?, objectId: Int?) : Boolean {
        if (id == null || objectId == null) return false

        try {
            return getMap()[id]!!.contains(objectId)

        } catch (ex: Exception) {
            Logger.send(ex)
        }

        return false
    }

    fun read(id: Int?, objectId: Int?) {
        try {
            // The save and the event happen even when objectId was not stored.
            getMap()[id]!!.remove(objectId)
            storageMap.saveDelayed(savingDelay)
            EventsUtils.Event(EventChanged, id)

        } catch (ex: Exception) {
            Logger.send(ex)
        }
    }

    fun clear() {
        getMap().clear()
        // Saves immediately instead of through saveDelayed.
        storageMap.save(getMap())
    }

    /**
     * Duplicates within list are added once because of the contains check, and trimming, saving
     * and the event happen once after the whole batch.
     */
    fun markAsNew(id: Int?, list: ArrayList<Int>) {
        if (id == null) return

        try {
            val storedList = getMap()[id]!!

            var hasNew = false
            list.forEach { objectId ->
                if (!storedList.contains(objectId)) {
                    hasNew = true
                    storedList.add(objectId)
                }
            }

            if (hasNew) {
                cleanSet(storedList)
                storageMap.saveDelayed(savingDelay)
                EventsUtils.Event(EventChanged, id)
            }

        } catch (ex: Exception) {
            Logger.send(ex)
        }
    }

    fun hasNew(id: Int?): Boolean {
        if (id == null) return false

        try {
            // True when at least one unseen id is stored; a missing list is logged and gives
            // false.
            return getMap()[id]!!.size > 0

        } catch (ex: Exception) {
            Logger.send(ex)
        }

        return false
    }

    /**
     * Passed to every saveDelayed call so that bursts of changes are written together.
     */
    private const val savingDelay = 10000

    private fun getNewSymbol(size:Int, newOrNot: Boolean): CharSequence {

        return DrawableUtils.Icon({ canvas, rect ->
            if (newOrNot) {
                Paints.FillPaint.color = Color.RED
                canvas.drawCircle(rect.centerX().toFloat(), (rect.bottom - Dimen.d3).toFloat(), Dimen.d2.toFloat(), Paints.FillPaint)
            }
        },
        if(newOrNot) Dimen.d10 else 0, size)
    }

    fun createWithNewSymbol(id: Int?, objectId: Int?, size: Int, text: CharSequence): CharSequence {

        val sBuilder = SpannableStringBuilder()

        sBuilder.append(text)

        return sBuilder
    }
}
