/*
 * Sets a channel's image with path channel_<id>; Java sees this function under the ChatHelperKt
 * class.
 */
@file:JvmName("ChatHelperKt")

package com.session.chat

import com.session.core.drawable.BitmapPaintGetter

fun BitmapPaintGetter.getFromChannel(
    name: String,
    channel_id: Int
) {
    val key = "channel_${channel_id}"
    val path = key
    setImage(path, creator = { ChatHelper.createLoadBitmapFromChannel(path,name,channel_id) })
}
