/*
 * Matches dynamic data items whose "id" field equals roleId.
 */
package com.session.profile.my

import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int_

class RoleIdFilter(val roleId: Int?) : DataResultDynamic.ItemFilter {
    override fun isFind(obj: DataResultDynamic.DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
        val idInKeysForReader = obj.int_("id")

        // Plain equality, so a null roleId matches only items whose id reads as null.
        return idInKeysForReader == roleId
    }

}
