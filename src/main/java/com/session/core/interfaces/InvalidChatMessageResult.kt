/*
 * A failed chat message result, with an optional message that defaults to null.
 */
package com.session.core.interfaces

class InvalidChatMessageResult(val message: String? = null) : ChatMessageResult()
