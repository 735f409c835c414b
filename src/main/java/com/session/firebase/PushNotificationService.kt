/*
 * Handles Firebase push messages and token refreshes. Each message is processed inside
 * BaseApp.launch, which first waits for the preload task to finish, then logs the payload and
 * passes six string fields to Notifications; a missing key passes null. A new token is sent to the
 * server only when a cached user token exists.
 */
package com.session.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Notifications
import com.session.core.interfaces.api
import com.garraria.Logger

class PushNotificationService: FirebaseMessagingService()
{
	override fun onMessageReceived(data: RemoteMessage)
	{
		super.onMessageReceived(data)

		BaseApp.launch {

			BaseApp.current.taskPreloadModulesAndCache.join()
			Logger.send("Push", data.data.toString(), null)

			Notifications.onPushReceived(
				data.data["url"] as String?,
				data.data["type"] as String?,
				data.data["title"] as String?,
				data.data["message"] as String?,
				data.data["url_icon"] as String?,
				data.data["image"] as String?
			)
		}
	}

	override fun onNewToken(token: String)
	{
		super.onNewToken(token)

		if (Core.token.hasCache())
		{
			api.userApi.requestUserDevice.Send()
		}
	}
}
