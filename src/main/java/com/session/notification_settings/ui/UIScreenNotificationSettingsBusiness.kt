/*
 * Business variant of the settings screen, backed by the email notification settings request. The
 * response body JSON becomes the email rows. applyRules keeps both unsubscribe-all toggles
 * consistent with the task and order toggles. save posts only the changed keys, patches the cached
 * response, and then goes back.
 */
package com.session.notification_settings.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.dialog.showProgress
import com.session.core.interfaces.api
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic

@Keep
class UIScreenNotificationSettingsBusiness(
    context: Context
) : BaseUIScreenNotificationSettings(
    context,
    api.notificationSettingsApi.getEmailNotificationSettings
) {
    override fun initStateLists(data: Any) {
        (data as? DataResultDynamic)
            ?.bodyJson?.let { body ->
                initEmailState(body)
            }
    }

    /**
     * Returns false, so no refresh happens, unless all five keys are present. Otherwise it adjusts
     * rows in place and returns true even when nothing changed, including a toggle of the user
     * unsubscribe-all key, which matches no branch.
     */
    override fun applyRules(data: DataItemNotificationSettings): Boolean {
        return stateMapEmail[IS_TASK]?.let { isTask ->
            stateMapEmail[IS_UNSUBSCRIBE_ALL]?.let { isUnsubscribeAll ->
                stateMapEmail[IS_TASK_BUSINESS]?.let { isTaskBusiness ->
                    stateMapEmail[IS_ORDER_BUSINESS]?.let { isOrderBusiness ->
                        stateMapEmail[IS_UNSUBSCRIBE_ALL_BUSINESS]?.let { isUnsubscribeAllBusiness ->
                            when (data.option) {
                                // After this branch, business unsubscribe-all is checked exactly
                                // when both business task and order are unchecked.
                                IS_TASK_BUSINESS, IS_ORDER_BUSINESS -> {
                                    if (!isTaskBusiness.isChecked && !isOrderBusiness.isChecked) {
                                        isUnsubscribeAllBusiness.isChecked = true
                                    }
                                    if (isTaskBusiness.isChecked || isOrderBusiness.isChecked) {
                                        isUnsubscribeAllBusiness.isChecked = false
                                    }
                                }

                                // Checking it clears both business toggles. Unchecking it while
                                // both are off is undone by the next check, which sets it again.
                                IS_UNSUBSCRIBE_ALL_BUSINESS -> {
                                    if (isUnsubscribeAllBusiness.isChecked) {
                                        isTaskBusiness.isChecked = false
                                        isOrderBusiness.isChecked = false
                                    }
                                    if (!isTaskBusiness.isChecked && !isOrderBusiness.isChecked) {
                                        isUnsubscribeAllBusiness.isChecked = true
                                    }

                                    // With user tasks off and business unsubscribe-all on, the
                                    // user unsubscribe-all is turned on as well.
                                    if (!isTask.isChecked && isUnsubscribeAllBusiness.isChecked) {
                                        isUnsubscribeAll.isChecked = true
                                    }
                                }

                                // Reapplies the business rules first. Then tasks on clears user
                                // unsubscribe-all, while tasks off sets it only when business
                                // unsubscribe-all is on.
                                IS_TASK -> {
                                    if (isUnsubscribeAllBusiness.isChecked) {
                                        isTaskBusiness.isChecked = false
                                        isOrderBusiness.isChecked = false
                                    }
                                    if (!isTaskBusiness.isChecked && !isOrderBusiness.isChecked) {
                                        isUnsubscribeAllBusiness.isChecked = true
                                    }

                                    if (!isTask.isChecked && isUnsubscribeAllBusiness.isChecked) {
                                        isUnsubscribeAll.isChecked = true
                                    }
                                    if (isTask.isChecked) {
                                        isUnsubscribeAll.isChecked = false
                                    }
                                }
                            }

                            true
                        }
                    }
                }
            }
        } ?: false
    }

    override fun save() {
        // When no row with an option key changed, nothing is posted and the screen stays open.
        stateMapEmail.values.filter {
            it.hasChanged() && it.option != null
        }.takeIf { list ->
            list.isNotEmpty()
        }?.also { list ->
            showProgress(
                api.notificationSettingsApi.postEmailNotificationSettings,
                arrayOf(JSONObject().apply {
                    // The request body holds only the changed keys with their new values.
                    list.forEach {
                        put(it.option, it.isChecked)
                    }
                })
            ) {
                // In the progress callback, the cached get response is patched and saved, so the
                // cache shown before progress matches what was sent.
                api.notificationSettingsApi.getEmailNotificationSettings.cacheStorage?.also {
                    it.get()?.apply {
                        list.forEach { item ->
                            setBoolean(item.isChecked, item.option)
                        }
                        it.save()
                    }
                }

                // Navigating back happens only here, after the request callback.
                super.save()
            }
        }
    }
}
