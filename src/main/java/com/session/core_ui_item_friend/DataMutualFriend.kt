/*
 * Holds one mutual friend's id, photo and name parts as a serializable value, with a hash code
 * computed from all four fields.
 */
package com.session.core_ui_item_friend

import com.garraria.ArgumentHasher
import com.garraria.StringHash
import java.io.Serializable

class DataMutualFriend(
        val userId: Int,
        val photo: String?,
        val name: String?,
        val surname: String?,

) : Serializable{
    override fun hashCode(): Int {
        return ArgumentHasher.Get(userId, photo, name, surname)
    }

    companion object{
        private val serialVersionUID: Long = StringHash.Get("DataMutualFriend")
    }

}
