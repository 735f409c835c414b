/*
 * Holds the optional times a chat was last received and last read.
 */
package com.session.chat.ui

import java.util.Date

data class ChatReadStatus(
    val lastReceived: Date?,
    val lastRead: Date?,
)
