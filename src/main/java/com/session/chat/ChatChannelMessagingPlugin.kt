/*
 * Binds the generic chat plugin to the channel type and the channel posting request.
 */
package com.session.chat

import androidx.annotation.Keep

import com.session.chat.api.ChatApi
import com.session.core.interfaces.ChatMessageType

@Keep
class ChatChannelMessagingPlugin:BaseChatMessagingPlugin(ChatMessageType.ChatChannel, ChatApi.postMessageChannel)
