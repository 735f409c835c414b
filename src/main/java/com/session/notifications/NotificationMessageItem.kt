/*
 * Turns a notification's message into a small 13-size black text row with slight top padding, and
 * keeps the source notification in data.
 */
package com.session.notifications

import android.graphics.Color
import com.session.core.ui.UIItemSmall
import com.session.notifications.DataResultNotifications.DataNotification
import com.garraria.RealSizes

class NotificationMessageItem(notification: DataNotification) : UIItemSmall.DataItemSmall() {

    val data = notification

    init {
        fontsize = 13
        paddingTop = RealSizes.d3
        fontcolor = Color.BLACK
        text = notification.message
    }
}
