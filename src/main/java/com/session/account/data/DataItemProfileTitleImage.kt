/*
 * Maps a profile response into a list item shown by UIItemDataProfileTitleImage, reading top-level
 * fields plus values nested under connected_account and its user.
 */
package com.session.account.data

import com.session.account.ui.UIItemDataProfileTitleImage
import com.session.core.utils.FioHelper
import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemDataProfileTitleImage::class)
class DataItemProfileTitleImage(data: DataResultDynamic): IListRequest.IdentifiedItem {

    var contact_id = data.getInteger(null, "contact_id")
    var photo: String? = data.getString(null, "photo")

    /**
     * Prefers fio from the connected_account item; getName builds a name from name and surname
     * only when fio is missing.
     */
    var name: String = data.getItem("id", null, "connected_account")?.getString(null, "fio")
        ?: getName(data)

    var status_icon: String? = data.getString(null, "status_icon")
    var status: String? = data.getString(null, "status")
    var rating: Int? = data.getInteger(null, "rating")

    var member_id: String? = data.getItem("id", null, "connected_account")?.getString(null, "member_id")
    var account_id: Int? = data.getItem("id", null, "connected_account")?.getInteger(null, "id")

    var user_id: Int? = data.getInteger(null, "connected_account", "user", "id")
    /**
     * Only the first user_phones entry is used.
     */
    var phoneNumber = data.getString(null, "connected_account", "user", "user_phones", 0, "phone_number")

    /**
     * Constant id, so every instance counts as the same list item whatever its data.
     */
    override fun getId() = ArgumentHasher.Get("DataItemProfileTitleImage")

    /**
     * Hashes only displayed fields, so changes to contact_id, user_id or account_id leave it
     * unchanged.
     */
    override fun getModifyId() = ArgumentHasher.Get(photo, name, rating, status, status_icon, member_id, phoneNumber)

    fun getName(data: DataResultDynamic): String =
        FioHelper.getFio(data.getString(null, "name"), data.getString(null, "surname"))

}
