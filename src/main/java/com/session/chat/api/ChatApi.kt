/*
 * Lazily built request descriptors for chat: user and channel message history, marking read,
 * posting user and channel messages, and deleting a channel. Each one is created on first access
 * and then reused. URLs and JSON bodies carry positional placeholders %0, %1 and %2 that stand for
 * call arguments.
 */
package com.session.chat.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.counters
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

object ChatApi {
    val userMessageHistory by lazy {
        SimpleRequestDynamic(
            "requestMessageHistoryUser",
            "sim/message/user/%0/history?version=v2",
            1,
            true
        ).apply {
            setArrayName("message_list", false)
            // The counter lookup casts args[0] to Int, so the first argument of a user history
            // request must be an Int, or a ClassCastException is thrown.
            counters.setupNewDataFinder(this, { ICountersHelper.getChatCountActiveTalk(it.args[0] as Int) })
        }
    }

    val channelMessageHistory by lazy {
        SimpleRequestDynamic(
            "requestMessageHistoryChannel",
            "sim/message/channel/%0/history?version=v2",
            1,
            true
        ).apply {
            setArrayName("message_list", false)
            // Same rule as the user history: args[0] must be an Int channel id for the counter
            // lookup.
            counters.setupNewDataFinder(this, { ICountersHelper.getChatCountChannel(it.args[0] as Int) })
        }
    }

    val requestPostRead by lazy {
        SimpleRequestDynamic("requestChatPostRead", "sim/message/mark-read/%0")
    }

    /**
     * Every body field is a placeholder: %0 is the recipient user, %1 the text and %2 the
     * random_id. postMessageChannel mirrors this with channel_id.
     */
    val postMessageUser by lazy {
        SimpleRequestDynamic(
            "RequestPostMessageUser",
            "sim/message/user",
            method = EMethod.Post,
            container = JsonBuilder.create().set("to_user_id", "%0").set("text", "%1").set("random_id","%2").toString()
        )
    }
    val postMessageChannel by lazy {
        SimpleRequestDynamic(
            "RequestPostMessageChannel",
            "sim/message/channel",
            method = EMethod.Post,
            container = JsonBuilder.create().set("channel_id", "%0").set("text", "%1").set("random_id","%2").toString()
        )
    }

    val deleteChatChannel by lazy {
        SimpleRequestDynamic(
            "RequestDeleteChatChannel",
            "sim/channel/%0",
            method = EMethod.Delete
        )
    }
}
