package com.session.parse.api

import com.parse.ParseObject
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import java.io.Serializable

/**
 * One row of SupportMessages or Screenshots. The row itself is kept in parseObject, which is not
 * serialized.
 */
class DataParseSupportMessage : Serializable, IListRequest.IdentifiedItem {
    @JvmField var id: Int = 0
    @Transient lateinit var parseObject: ParseObject

    override fun getId(): Int = id

    override fun getModifyId(): Int = ArgumentHasher.Get(id, parseObject.updatedAt)

    /**
     * The text shown beside the screenshot: sender, device and message.
     */
    override fun toString(): String = listOfNotNull(
        parseObject.getString("name"),
        parseObject.getString("memberId"),
        parseObject.createdAt?.toString(),
        parseObject.getString("ua"),
        parseObject.getString("device"),
        parseObject.getString("message")
    ).joinToString("\n")
}
