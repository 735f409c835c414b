/*
 * Loads push and email notification settings together as one paired request and turns the results
 * into editable state. It keeps two email toggles opposite to each other, and posts only the
 * entries that changed. initStateLists fills stateListPush from the first result's "items" and
 * hands the second result's JSON body to initEmailState. save() picks a paired, push-only or
 * email-only post request depending on what changed. Once the request completes, it edits the
 * cached GET responses to match and then calls super.save().
 */
package com.session.notification_settings.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.dialog.showProgress
import com.session.core.interfaces.api
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequestDynamic
import com.garraria.updater.Request
import com.garraria.updater.int
import com.garraria.updater.string

@Keep
class UIScreenNotificationSettingsClient(context: Context) :
    BaseUIScreenNotificationSettings(
        context,
        PairRequestDynamic(
            name = "PairRequestGetNotificationSettings",
            api.notificationSettingsApi.getPushNotificationSettings,
            api.notificationSettingsApi.getEmailNotificationSettings
        )
    ) {
    /**
     * Keeps "is_task" and "is_unsubscribe_all" opposite: checking "is_task" unchecks
     * "is_unsubscribe_all", and the reverse. It returns false only when either entry is missing
     * from stateMapEmail. Any other option leaves both entries untouched but still returns true.
     */
    override fun applyRules(data: DataItemNotificationSettings): Boolean {
        val task: DataItemNotificationSettings? = stateMapEmail["is_task"]
        val unSubscribeAll: DataItemNotificationSettings? = stateMapEmail["is_unsubscribe_all"]

        if (task == null || unSubscribeAll == null) return false

        when (data.option) {
            "is_task" -> {
                unSubscribeAll.isChecked = !data.isChecked
            }

            "is_unsubscribe_all" -> {
                task.isChecked = !data.isChecked
            }
        }
        return true
    }

    override fun initStateLists(data: Any) {
        if (data is DataPairRequest<*, *>) {
            stateListPush.clear()
            // data1 is the push result, matching the push GET listed first in the constructor's
            // pair. Each entry of its "items" array becomes one row.
            val res: DataResultDynamic? = data.data1 as? DataResultDynamic
            res?.createList("id", "items", null)?.let {
                for (t in it) {
                    val name: String = t.string("name") ?: ""
                    val iconName: String = "notification-settings_push_${t.id}_svg"
                    // A push row is checked when its "disabled" flag is not set, so the flag is
                    // stored inverted.
                    val isChecked: Boolean = !t.getBoolean(true, "disabled")
                    val itemId: Int? = t.id
                    stateListPush.add(DataItemNotificationSettings(name, iconName, isChecked, itemId))
                }
            }

            val resE: DataResultDynamic? = data.data2 as? DataResultDynamic
            resE?.bodyJson?.let { initEmailState(it) }
        }
    }

    override fun save() {
        // Rows without an id are skipped, because the id is what tells the server which item to
        // update. Each change is sent as {"id": itemId, "disabled": !isChecked}.
        val isChangePush = stateListPush.filter { it.hasChanged() && it.itemId != null }
        val jsonArray = JSONArray()
        for (d in isChangePush) {
            val obj = JSONObject()
            obj.put("id", d.itemId)
            obj.put("disabled", !d.isChecked)
            jsonArray.put(obj)
        }

        // Email changes go as one flat object of option to checked value, not inverted the way
        // push entries are.
        val isChangeEmail = stateMapEmail.values.filter { it.hasChanged() && it.option != null }
        val jsonObject = JSONObject()
        for (d in isChangeEmail) {
            jsonObject.put(d.option, d.isChecked)
        }

        val hasPush = isChangePush.isNotEmpty()
        val hasEmail = isChangeEmail.isNotEmpty()

        var r: Request<*>? = null
        var args: Array<*> = Request.EmptyArgs
        // With no changes on either side, r stays null. Then nothing is posted, and super.save()
        // below is never reached.
        if (hasPush && hasEmail) {
            // one argument array per request of the pair
            args = arrayOf(arrayOf(jsonArray), arrayOf(jsonObject))
            r = PairRequestDynamic(
                name = "PairRequestPostNotificationSettings",
                api.notificationSettingsApi.postPushNotificationSettings,
                api.notificationSettingsApi.postEmailNotificationSettings
            )
        } else if (hasPush) {
            args = arrayOf(jsonArray)
            r = api.notificationSettingsApi.postPushNotificationSettings
        } else if (hasEmail) {
            args = arrayOf(jsonObject)
            r = api.notificationSettingsApi.postEmailNotificationSettings
        }

        // The block runs after the post completes. It patches the cached GET responses so they
        // agree with what was just saved.
        r?.showProgress(args) {
            if (hasPush) {
                api.notificationSettingsApi.getPushNotificationSettings.cacheStorage
                    ?.let { cache ->
                        cache.get()?.let { res ->
                            for (d in isChangePush) {
                                // Finds the cached item whose "id" matches the changed row. If
                                // none matches, that row is skipped.
                                res.searchItem("items") { it, _ ->
                                    it.int("id") == d.itemId
                                }?.setBoolean(!d.isChecked, "disabled")
                            }
                            cache.save()
                        }
                    }
            }
            if (hasEmail) {
                api.notificationSettingsApi.getEmailNotificationSettings.cacheStorage
                    ?.let { cache ->
                        cache.get()?.let { res ->
                            for (d in isChangeEmail) {
                                // Writes each changed option straight onto the cached email
                                // response by its option key.
                                res.setBoolean(d.isChecked, d.option)
                            }
                            cache.save()
                        }
                    }
            }
            super.save()
        }
    }
}
