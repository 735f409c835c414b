package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.INotificationSettingsApi
import com.garraria.updater.EMethod

class NotificationSettingsApi : INotificationSettingsApi
{
    // Push and email settings each use one path for reading and writing; only the method differs.
    override val GetPushNotificationSettings by lazy { SimpleRequestDynamic("RequestGetPushNotificationSettings",
                                                                        "notification-settings/push") }

    // The whole body is taken from the first argument, so the caller supplies the complete
    // settings payload.
    override val PostPushNotificationSettings by lazy { SimpleRequestDynamic("RequestPostPushNotificationSettings",
                                                                            "notification-settings/push",
                                                                            method = EMethod.Post,
                                                                            body = "%0") }

    override val GetEmailNotificationSettings by lazy { SimpleRequestDynamic("RequestGetEmailNotificationSettings",
                                                                        "notification-settings/email") }


    override val PostEmailNotificationSettings by lazy { SimpleRequestDynamic("RequestPostEmailNotificationSettings",
                                                                             "notification-settings/email",
                                                                             method = EMethod.Post,
                                                                             body = "%0") }

}
