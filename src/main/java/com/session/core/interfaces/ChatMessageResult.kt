/*
 * Empty sealed root, so result subtypes form a closed set at compile time.
 */
package com.session.core.interfaces

sealed class ChatMessageResult
