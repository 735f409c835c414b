/*
 * Posts and closes notifications. Only the text is required, and the other fields may be null.
 */
package com.session.core.interfaces

interface INotificationHelper {

    fun sendNotification(channel: String?, title: String?, text: String, image: String?, url: String?)

    fun closeNotification(id: String)
}
