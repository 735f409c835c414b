/*
 * Defines the privacy-settings requests and the input types a setting can have. settingsGet builds
 * a list keyed by id and tags each dynamic item with the enum name of its inputType. settingsPut
 * sends a PUT to the same path. Both requests are created lazily on first access.
 */
package com.session.privacy.api

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod

object PrivacyApi {

    enum class InputType(val inputType: String) {
        SELECTOR("select"),
        CHECKBOX("checkbox"),
        EDITOR("editor");

        companion object {
            /**
             * Returns null when no constant matches the API string.
             */
            fun getByApiName(apiName: String) = values().find { it.inputType == apiName }
        }
    }

    val settingsPut by lazy {
        SimpleRequestDynamic("RequestPrivacySettings", "privacy-settings/", 0, true, EMethod.Put, "%0")
    }

    val settingsGet by lazy {
        SimpleRequestDynamic("RequestPrivacySettings", "privacy-settings/", 0, true).apply {
            functionGetList = {
                val items = createList("id", *it)
                for (obj in items) {
                    // Entries that are not DataItemDynamic stay in the list but are not tagged.
                    val item = obj as? DataResultDynamic.DataItemDynamic ?: continue
                    // Reads the item's inputType string, passing SELECTOR's API value as the
                    // default.
                    val inputType = item.getString(InputType.SELECTOR.inputType, "inputType")
                    val inputTypeCast = InputType.getByApiName(inputType)
                    // Unknown strings leave subtype null; known ones store the enum name, so
                    // "checkbox" becomes CHECKBOX.
                    item.subtype = inputTypeCast?.name
                }
                items
            }
        }
    }
}
