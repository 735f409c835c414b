/*
 * Keeps a persisted map from user id to mutual-friend data, shared by every caller, and announces
 * changes through an event. addFriends drops entries older than fourteen days, merges in the new
 * ones, saves the map and sends the ids it received. Lookups read the same map, and
 * getActualFriends also filters on isActual. registerQueue attaches at most one MutualFriendsQueue
 * to the list that encloses a view.
 */
package com.session.core_ui_item_friend

import android.view.View
import com.session.core.sendEvent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.utils.ViewHelper
import com.garraria.EventsUtils
import com.garraria.TimeUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.setting.SettingHelper

object MutualFriendHelper {
    private val storage =
        SettingHelper.Storage.Create("MutualFriendHelper_List", hashMapOf<Int, DataMutualFriends>())

    val eventChanged = EventsUtils.Id("MutualFriendHelper_eventChanged")

    fun addFriends(users: List<DataMutualFriends>) {
        val map = storage.get()
        val now = TimeUtils.getNowLong()
        // Entries older than two weeks are dropped
        val notActual = map.values.filter { now - it.time > TimeUtils.dayInMilliseconds * 14 }
        notActual.forEach { map.remove(it.userId) }
        users.forEach { map[it.userId] = it }
        // The map is written back only here, after both the pruning and the merge.
        storage.save()
        // Listeners get only the ids from this call, not the ids that were pruned.
        sendEvent(eventChanged, users.map { it.userId })
    }

    fun getActualFriends(id: Int): DataMutualFriends? {
        val friend = storage.get()[id]
        if (friend?.isActual() == true)
            return friend
        return null
    }

    fun getFriends(id: Int): DataMutualFriends? {
        return storage.get()[id]
    }

    /**
     * Setting time to 0 puts every entry past the two-week cutoff, so the next addFriends removes
     * all of them unless they are re-added.
     */
    fun invalidate() {
        storage.get().values.forEach {
            it.time = 0
        }
    }

    private val tagQueue = EventsUtils.Id("UIItemFriend_tagQueue")

    fun registerQueue(view: View) {
        // A view with no enclosing UIArrayRecycle gets no queue.
        ViewHelper.SearchParent(UIArrayRecycle::class.java, view)?.let {
            // One queue per list
            if (it.getTag(tagQueue) is MutualFriendsQueue) return
            val queue = MutualFriendsQueue(it, 3)
            it.setTag(tagQueue, queue)
            (it as? UISessionRequestRecycle)?.addSubBinder(queue)
        }
    }
}
