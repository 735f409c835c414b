package com.session.notification_settings.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest

class DataItemNotificationSettings(
    val title: CharSequence,
    val iconRes: String,
    var isChecked: Boolean,
    val itemId: Int? = null,
    val option: String? = null
) :
    IListRequest.IdentifiedItem {
    private val initialState: Boolean = isChecked
    override val id: Int
        get() = ArgumentHasher.Get(
            DataItemNotificationSettings::class.java,
            itemId,
            title, iconRes, option,
        )
    override val modifyId: Int
        get() = ArgumentHasher.Get(isChecked)

    fun hasChanged(): Boolean {
        return initialState != isChecked
    }
}
