/*
 * On activity start, prompts users without a profile photo to add one, at most once per week-long
 * window. A stored timestamp marks when the current window began.
 */
package com.session.notifications

import com.session.core.activity.BaseActivity
import com.session.core.api.requestProfile
import com.session.core.components.IComponentActivity
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.runUrl
import com.garraria.EventsUtils
import com.garraria.TimeUtils
import com.garraria.setting.SettingHelper

class ComponentActivityNotifications(val activity: BaseActivity) :
    IComponentActivity(activity) {
    override fun onStartActivity() {
        val profileRes = requestProfile.cacheData
        if (profileRes?.photo == null) {
            val currentTime = System.currentTimeMillis()
            val storage = SettingHelper.Storage<Long>(
                EventsUtils.Id("ProfilePhotoAddLastOfferDateMs")
            )

            // On the first start with no photo, only the current time is recorded and no dialog is
            // shown, so the first prompt waits a week.
            if (storage.get() == null)
                storage.saveWithoutEvent(currentTime)
            else {
                // For example, a timestamp stored eight days ago gives a diff above a week, so the
                // dialog shows.
                val diff = currentTime - storage.get()
                if (diff > TimeUtils.weekInMilliseconds) {
                    DialogMessage.show(
                        activity,
                        getStr("warning"),
                        getStr("add_your_photo_please_message"),
                        true,
                        getStr("add"),
                        { "/profile?add_photo=true".runUrl() },
                        getStr("later_single_word"),
                        null
                    ).setCloseCallback {
                        // The window restarts only when the dialog closes. Until then, every start
                        // past the week shows the dialog again.
                        storage.saveWithoutEvent(currentTime)
                    }
                }
            }
        }
    }
}
