/*
 * Resolves the user's language code, trying the cached profile, then the last stored language,
 * then the system language, and finally "en". id() maps that code to a dictionary id, and locale()
 * builds a Locale from it.
 */
package com.session.core.utils

import com.session.core.BaseApp
import com.session.core.api.requestProfile
import com.session.core.interfaces.api
import java.util.Locale

object Language {
    @JvmStatic
    fun code(): String = requestProfile.cacheData?.language?.lang_short ?: BaseApp.current.storageLastLang.get() ?: BaseApp.current.systemLanguage?.language ?: "en"

    @JvmStatic
    fun id(): Int? {
        val lang = code()
        var output: Int? = null

        // An item matches when its android_translation_name, read through LocaleUtils.Get, has the
        // same language as the code, ignoring case; "pt-rBR" gives pt.
        api.dictionaryApi.requestLanguages.cacheData?.itterate("items"){ data, it ->
            try {
                val text = data.getString("", "android_translation_name")
                if(lang.equals(LocaleUtils.Get(text).language, ignoreCase = true)) {
                    output = data.getInteger(null, "id")
                    it.setBreak()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            true
        }

        // The fallback uses the profile's own language id, but only when the profile has a
        // guarantor_code.
        if(output == null) {
            val profile = requestProfile.cacheData
            output = if (profile != null && profile.guarantor_code != null) profile.language?.id else null
        }

        return output
    }

    @JvmStatic
    fun locale(): Locale = try {
        Locale(code())
    } catch (e: Throwable) {
        // A failure falls back to the device default locale.
        null
    } ?: Locale.getDefault()
}
