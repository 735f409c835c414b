package com.session.parse.api

import com.parse.ParseObject
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import java.io.Serializable

/**
 * One MemberId row (memberId, name, ua). The row itself is kept in parseObject, which is not
 * serialized.
 */
class DataParseUser : Serializable, IListRequest.IdentifiedItem {
    @JvmField var id: Int = 0
    @Transient lateinit var parseObject: ParseObject

    override fun getId(): Int = id

    override fun getModifyId(): Int = ArgumentHasher.Get(id, parseObject.updatedAt)

    override fun toString(): String = listOfNotNull(
        parseObject.getString("name"),
        parseObject.getString("memberId"),
        parseObject.getString("ua")
    ).joinToString("\n")
}
