package com.session.parse.api

import com.parse.ParseObject
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import java.io.Serializable

/**
 * One Configs row: key, value (text), fromVersion and toVersion. The row itself is kept in
 * parseObject, which is not serialized.
 */
class DataParseConfig : Serializable, IListRequest.IdentifiedItem {
    @JvmField var id: Int = 0
    @Transient lateinit var parseObject: ParseObject

    override fun getId(): Int = id

    override fun getModifyId(): Int = ArgumentHasher.Get(id, parseObject.updatedAt)

    override fun toString(): String =
        "${parseObject.getString("key")} (${parseObject.get("fromVersion")}..${parseObject.get("toVersion")})\n" +
                (parseObject.getString("value") ?: "").take(300)
}
