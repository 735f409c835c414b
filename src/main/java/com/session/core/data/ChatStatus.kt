/*
 * Message delivery states, each with a normal and a gray drawable; SENT has neither, so both are
 * null.
 */
package com.session.core.data

import com.session.core.R

enum class ChatStatus(val imageRes: Int?, val imageResGray: Int?) {
	SENT(null, null),
	NEEDSEND(R.drawable.ic_message_status_3_white, R.drawable.ic_message_status_3_gray),
	DELIVERED(R.drawable.ic_message_status_1, R.drawable.ic_message_status_1_gray),
	READ(R.drawable.ic_message_status_2, R.drawable.ic_message_status_2_gray)
}
