/*
 * Groups a user's mutual friends with their total count and a load time. isActual compares that
 * time with the current time to decide whether the list is still fresh.
 */
package com.session.core_ui_item_friend

import com.garraria.ArgumentHasher
import com.garraria.StringHash
import com.garraria.TimeUtils
import java.io.Serializable

class DataMutualFriends(
        val userId: Int,
        val total: Int,
        var time: Long,
        val friends: List<DataMutualFriend>,
) : Serializable{
    override fun hashCode(): Int {
        return ArgumentHasher.Get(userId, total, time, friends)
    }

    // Data counts as fresh for five minutes after it was loaded.
    fun isActual(): Boolean {
        val delta = TimeUtils.getNowLong() - time
        // Example: data loaded 299999 ms ago is fresh and data loaded 300000 ms ago is stale. A
        // time in the future gives a negative delta and counts as fresh.
        return delta < 5 * 60 * 1000L
    }

    companion object{
        private val serialVersionUID: Long = StringHash.Get("DataMutualFriends")
    }

}
