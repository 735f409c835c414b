/*
 * Models one toggle row. The identity hashes the fixed fields, while the modify id hashes only
 * isChecked, so a toggle counts as a change to the same item.
 */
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
    /**
     * Snapshot taken at construction. Toggling twice returns to it, so hasChanged reports false.
     */
    private val initialState: Boolean = isChecked
    override fun getId(): Int = ArgumentHasher.Get(
            DataItemNotificationSettings::class.java,
            itemId,
            title, iconRes, option,
        )
    override fun getModifyId(): Int = ArgumentHasher.Get(isChecked)

    fun hasChanged(): Boolean {
        return initialState != isChecked
    }
}
