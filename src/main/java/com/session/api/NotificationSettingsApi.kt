/*
 * Declares GET and POST request templates for push and email notification settings, each built on
 * first access through lazy. The two requests for a channel share one path. Each POST variant sets
 * its whole body container to %0, so the caller passes the complete settings payload as the first
 * argument.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.INotificationSettingsApi
import com.garraria.updater.EMethod

class NotificationSettingsApi : INotificationSettingsApi
{
    override val getPushNotificationSettings by lazy { SimpleRequestDynamic("RequestGetPushNotificationSettings",
                                                                        "notification-settings/push") }

    // Differs from the GET only in its method and in a body taken whole from the first argument.
    override val postPushNotificationSettings by lazy { SimpleRequestDynamic("RequestPostPushNotificationSettings",
                                                                            "notification-settings/push",
                                                                            method = EMethod.Post,
                                                                            container = "%0") }

    override val getEmailNotificationSettings by lazy { SimpleRequestDynamic("RequestGetEmailNotificationSettings",
                                                                        "notification-settings/email") }


    override val postEmailNotificationSettings by lazy { SimpleRequestDynamic("RequestPostEmailNotificationSettings",
                                                                             "notification-settings/email",
                                                                             method = EMethod.Post,
                                                                             container = "%0") }

}
