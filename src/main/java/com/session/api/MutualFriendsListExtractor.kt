package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.garraria.updater.DataResultDynamic

// Reads the list from the first element of the "friends" field of the response.
class MutualFriendsListExtractor : LimitOffsetListColbaser() {

    override fun sendSync(
        data: DataResultDynamic,
        vararg args: Any?
    ): DataResultDynamic {

        // Only index 0 of "friends" is kept and handed to the base limit/offset paging.
        val data2 = data.getDynamic(data, "friends", 0)
        return super.sendSync(data2, *args)
    }
}
