/*
 * Caches the sticker menu under "StickerCollections" and resolves sticker image URLs from it. A
 * request fetches stickers/menu with the current Core token and always asks to be saved.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.data.DataResultStickerCollections
import com.session.core.data.DataResultStickerCollections.DataSticker
import com.session.core.data.DataResultStickerCollections.DataStickerCollection
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestStickerCollections : Request<DataResultStickerCollections>(DataResultStickerCollections::class.java, "StickerCollections")
{
    /**
     * Fallback used by the URL getters when no data has been cached yet, so they still return a
     * string.
     */
    private val dumb = DataResultStickerCollections()

    fun getSmallUrl(type: String, name: Int): String = (getCacheData() ?: dumb).geSmallUrl(type, name)

    fun getBigUrl(type: String, name: Int): String = (getCacheData() ?: dumb).geBigUrl(type, name)

    /**
     * For a collection type "cats" and a sticker id 7, the result is "{[cats,7]}".
     */
    fun createStickerText(col: DataStickerCollection, sticker: DataSticker) = "{[" + col.type + "," + sticker.id + "]}"

    override fun getCacheType() = 1

    override fun isNeedSave(vararg args: Any?) = true

    override fun sendSync(vararg args: Any?): DataResultStickerCollections?
    {
        return RequestUtil.Load(
            name, DataResultStickerCollections::class.java, CoreConst.Domain() + "stickers/menu",
            EMethod.Get, null, false, null,
            null,
            Core.token.get(),false
        )
    }

}
