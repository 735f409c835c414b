/*
 * Sends a chat message request and sorts the outcome into success, a retryable error or a final
 * invalid result. Failures with no response or with a 5xx status count toward the message's
 * attemts limit.
 */
package com.session.core.interfaces

import com.session.core.data.DataCommentList
import com.session.core.extensions.sendAsync
import com.session.core.utils.ResponceUtil
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import java.io.Serializable

suspend fun <D : Serializable> DataSendChatMessage.sendMessageFor(
    request: Request<D>,
    args: Array<Any>,
    mapper: ((D) -> Int)? = null
) : ChatMessageResult {
    val randomId = comment.randomId
    val rawResult = request.sendAsync(*args).await()
    return when {
        rawResult.isOk -> {
            // With no mapper or a null random id, nothing is recorded, but the result is still a
            // success.
            mapper?.invoke(rawResult.data)?.also {
                if (randomId != null) {
                    DataCommentList.mapRealToRandomId.append(it, randomId)
                }
            }
            SuccessChatMessageResult
        }
        else -> {
            // Failure data that is not a ResponceData counts as a missing response, so it stays
            // retryable until the counter passes 20.
            val response = rawResult.data as? ResponceData
            val error = ResponceUtil.GetError(response)
            when (response) {
                null -> {
                    // the attempt count before the increment decides
                    val attempts = attemts++
                    if (attempts > 20) {
                        InvalidChatMessageResult(error)
                    } else {
                        ErrorChatMessageResult(error)
                    }
                }
                else -> when (response.code_raw) {
                    in 400..499 -> {
                        InvalidChatMessageResult(error)
                    }
                    in 500..599 -> {
                        // Server errors share the retry counter: with attemts at 20 this still
                        // gives an error, and at 21 an invalid result.
                        val attempts = attemts++
                        if (attempts > 20) {
                            InvalidChatMessageResult(error)
                        } else {
                            ErrorChatMessageResult(error)
                        }
                    }
                    else -> {
                        // Any other status stays an error and leaves the counter untouched.
                        ErrorChatMessageResult(error)
                    }
                }
            }
        }
    }
}

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("sendMessageForOf") suspend fun <D : Serializable> sendMessageFor(message: DataSendChatMessage, request: Request<D>, args: Array<Any>, mapper: ((D) -> Int)? = null) =
    message.sendMessageFor(request, args, mapper)
