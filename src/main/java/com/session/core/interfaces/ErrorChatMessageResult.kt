/*
 * Result for a failed chat message, with optional text and a no-connection flag.
 */
package com.session.core.interfaces

class ErrorChatMessageResult(val message: String? = null, val noConnection: Boolean = false)
    : ChatMessageResult()
