/*
 * Looks up the first registered chat-message plugin whose type equals the receiver type, or null
 * if none matches.
 */
package com.session.chatmessaging

import com.session.core.interfaces.ChatMessageType
import com.session.core.interfaces.IChatMessagePlugin
import com.garraria.modules.Helpers

fun ChatMessageType.getPlugin(): IChatMessagePlugin? {
    return Helpers.plugins(IChatMessagePlugin::class.java).find { it.type == this }
}
