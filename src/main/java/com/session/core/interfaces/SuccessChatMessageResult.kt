/*
 * A single shared instance for a successful chat message result, which needs no data.
 */
package com.session.core.interfaces

object SuccessChatMessageResult : ChatMessageResult()
