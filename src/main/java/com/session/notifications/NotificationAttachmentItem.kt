/*
 * Turns one notification attachment into a small list row with an attach icon, 12-size black text
 * and slight top padding, labelled with the attachment type's name.
 */
package com.session.notifications

import android.graphics.Color
import com.session.core.ui.UIItemSmall
import com.session.notifications.DataResultNotifications.DataNotificationAttachment
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps

class NotificationAttachmentItem(attachment: DataNotificationAttachment): UIItemSmall.DataItemSmall() {

    val attachment = attachment

    init {
        icons = arrayOf(ResourceBitmaps.get(NotificationDrawableIds.attach))
        fontsize = 12
        paddingTop = RealSizes.d5
        fontcolor = Color.BLACK
        text = attachment.type.name
    }
}
