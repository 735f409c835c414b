/*
 * List item for a status name whose id is hashed from a constant string alone, while its modify id
 * is hashed from the name.
 */
package com.session.posts.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest

class DataItemPostStatus(val name: String): IListRequest.IdentifiedItem {
    override fun getId(): Int =
        ArgumentHasher.Get("DataItemPostStatus")

    override fun getModifyId(): Int =
        ArgumentHasher.Get(name)

}
