/*
 * Batches the user ids of visible friend rows that have no mutual-friend data, sends one request
 * for them and stores the reply through MutualFriendHelper. tryBuildList collects ids from the
 * list's attached children and schedules the send 200 ms later. A non-zero token marks a request
 * in flight and blocks new batches. handleEvent parses the reply into DataMutualFriends entries,
 * while handleErrorEvent discards the batch. Both reset the token and call
 * queue.requestSelectedData. Ids held by any loader of the queue are not collected again.
 */
package com.session.core_ui_item_friend

import com.session.core.interfaces.api
import com.garraria.TimeUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.int_
import com.garraria.updater.list
import com.garraria.updater.string

class MutualFriendsLoader(private val queue: MutualFriendsQueue) {

    /**
     * 0 means idle, and any other value is the token of the pending request, matched against
     * incoming responses.
     */
    private var token = 0
    private val listIds = hashSetOf<Int>()
    /**
     * Prevents stacking several delayed runnables while one is already posted.
     */
    private var posted = false
    private val workRunnable = Runnable {
        // Ids added during the 200 ms delay are sent in the same batch. The token is checked again
        // in case a request started meanwhile.
        if (listIds.isNotEmpty() && token == 0) {
            val send = api.socialApi.mutualFriendForService
            val args = api.socialApi.argsMutualFriendForService(listIds)
            token = send.Send(*args).toInt()
        }
        // The flag is reset even when nothing is sent, so the next tryBuildList can post again.
        posted = false
    }

    private fun rebuildListId() {
        // Only children currently laid out by the layout manager are scanned, not the whole
        // adapter.
        val count = queue.listView.linearLayoutManager.childCount
        if (count > 0) {
            var i = 0
            do {
                val index = i
                i++
                val item = queue.listView.linearLayoutManager.getChildAt(index)
                if (item is UIItemFriend) {
                    val id = item.getUserId()?.toInt()
                    if (id != null) {
                        // An id counts as loaded if the row already has data or the helper holds a
                        // current entry for it.
                        val friends = item.dataFriends ?: MutualFriendHelper.getActualFriends(id)
                        // Skip ids already requested by any loader of the queue
                        if (friends == null && queue.list.none { it.listIds.contains(id) })
                            listIds.add(id)
                    }
                }
            } while (i < count)
        }
    }

    /**
     * Returns true while this loader is idle and has ids waiting to be sent, and false when a
     * request is in flight or there is nothing to load.
     */
    fun tryBuildList(): Boolean {
        if (token == 0) {
            rebuildListId()
            if (listIds.isNotEmpty()) {
                if (!posted) {
                    posted = true
                    queue.listView.postDelayed(workRunnable, 200)
                }
                return true
            }
        }
        return false
    }

    fun handleErrorEvent(param: Request.Response<DataResultDynamic>) {
        // Responses carrying another loader's token are ignored.
        if (token == param.token) {
            token = 0
            listIds.clear()
            queue.requestSelectedData()
        }
    }

    fun handleEvent(param: Request.Response<DataResultDynamic>) {
        if (token == param.token) {
            token = 0
            // Every entry in one response gets the same timestamp, so they all expire together.
            val now = TimeUtils.getNowLong()
            // An item's id comes from "id" or from the nested "user" and "id" fields. Items
            // missing an id or a total are dropped, as are friends without an id.
            val events = param.data.list("items")?.mapNotNull {
                val id = it.int_("id") ?: it.int_("user", "id")
                val total = it.int_("total")
                val friends = it.list("friends")?.mapNotNull {
                    val friendId = it.int_("id")
                    val photo = it.string("photo")
                    val name = it.string("name")
                    val surname = it.string("surname")
                    friendId?.let {
                        DataMutualFriend(it, photo, name, surname)
                    }
                } ?: listOf()
                if (id != null && total != null)
                    DataMutualFriends(id, total, now, friends)
                else null
            }
            // A response without "items" stores nothing, but the batch is still cleared.
            events?.let { MutualFriendHelper.addFriends(it) }
            listIds.clear()
            queue.requestSelectedData()
        }
    }
}
