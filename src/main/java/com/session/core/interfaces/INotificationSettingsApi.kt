/*
 * Groups the get and post requests for email and push notification settings, with one
 * SimpleRequestDynamic each.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface INotificationSettingsApi {
    val getEmailNotificationSettings: SimpleRequestDynamic
    val postEmailNotificationSettings: SimpleRequestDynamic
    val getPushNotificationSettings: SimpleRequestDynamic
    val postPushNotificationSettings: SimpleRequestDynamic
}
