/*
 * Builds a chat message provider for a given type and screen, or null.
 */
package com.session.core.interfaces

import com.session.core.ui.shell.nav.BaseScreen

interface  IChatMessageHelper {

    fun setupChatMessaging(
        type: ChatMessageType,
        screen: BaseScreen,
        key: Array<Any>
    ): IChatMessageProvider?

}
