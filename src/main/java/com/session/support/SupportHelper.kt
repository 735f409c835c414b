/*
 * Gathers the contact details sent with support requests, preferring the cached profile and
 * falling back to values saved on the device. The name and email storages persist what the user
 * typed as solid files, and the save functions write to them. The read-only properties combine
 * those values with the cached profile and the last entered phone.
 */
package com.session.support

import com.session.core.Core
import com.session.core.api.requestProfile
import com.garraria.DeviceIdentifier
import com.garraria.EventsUtils
import com.garraria.setting.SettingHelper
import java.util.UUID

object SupportHelper {
    val userNameStorage: SettingHelper.Storage<String> by lazy {
        SettingHelper.Storage(EventsUtils.Id("stored_user_name"), "").apply {
            cacheType = SettingHelper.CacheType.SolidFile
        }
    }

    val SupportMail: SettingHelper.Storage<String> by lazy {
        SettingHelper.Storage(EventsUtils.Id("SettingSupportMail"), "").apply {
            cacheType = SettingHelper.CacheType.SolidFile
        }
    }

    private val StorageHasUpdates: SettingHelper.Storage<Boolean> by lazy {
        SettingHelper.Storage(
            EventsUtils.Id("SupportHelperHasUpdates"), false
        )
    }

    /**
     * This is a name-based UUID of the device ID bytes, so the same device ID always yields the
     * same id.
     */
    val generatedUserId: String
        get() = UUID.nameUUIDFromBytes(DeviceIdentifier.ID().toByteArray()).toString()

    val userName: String? get() = requestProfile.cacheData?.name ?: userNameStorage.get()

    val userPhone: String
        get() {
            val code = (Core.lastPhoneCodeText.get() ?: "")
            // A blank code adds nothing, and any other code is followed by a space, so code "+1"
            // and phone "555" give "+1 555".
            return "${(if (code.isBlank()) code else "$code ")}${Core.lastPhoneText.get() ?: requestProfile.cacheData?.phone ?: ""}"
        }

    val userEmail: String
        get() {
            return requestProfile.cacheData?.email ?: SupportMail.get() ?: ""
        }

    fun saveUserName(name: String) {
        userNameStorage.save(name)
    }

    fun saveSupportMail(email: String) {
        SupportMail.save(email)
    }

}
