/*
 * Loads an account profile by id with a GET, or sends an update with a PUT when a second argument
 * is given, which is then used as the container. A successful update re-sends the contacts
 * request. Every response has missing top-level fields copied from its connected_account object.
 */
package com.session.account.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.interfaces.getApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestAccountProfile: RequestDynamic() {

    fun ProfileAccount(id: Int) = "${CoreConst.Domain()}profile/0/$id"

    /**
     * args[0] is the Int id, and the cast throws for any other type; e.g. (5) gives GET
     * profile/0/5, while (5, body) gives PUT to the same URL.
     */
    override fun getMethod(vararg args: Any?): EMethod = if (args.size > 1) EMethod.Put else EMethod.Get
    override fun getUrl(vararg args: Any?) = ProfileAccount(args[0] as Int)

    override fun getDomainArgsCount(): Int = 1

    override fun isNeedSave(vararg args: Any?): Boolean = true
    override fun getCacheType() = 2

    override fun getContainer(vararg args: Any?): String? = if (args.size > 1) args[1] as String else null

    override fun onSuccess(result: Request.Response<DataResultDynamic>) {
        if(result.args.size > 1){
            // Runs only after a PUT and before super.onSuccess, so a plain load never re-fetches
            // contacts.
            getApi().contactsApi.requestContacts.Send(false)
        }
        super.onSuccess(result)
    }

    // Fills missing top-level fields from the connected account
    override fun validateData(data: DataResultDynamic) {
        // Values already present stay untouched; the copied connected_account value may itself be
        // null.
        super.validateData(data)
        if(data.getInteger(null, "id") == null)
            data.setInteger(data.getInteger(null, "connected_account", "id"), "id")
        if(data.getInteger(null, "rating") == null)
            data.setInteger(data.getInteger(null, "connected_account", "rating"), "rating")
        if(data.getString(null, "status") == null)
            data.setString(data.getString(null, "connected_account", "status"), "status")
        if(data.getString(null, "status_icon") == null)
            data.setString(data.getString(null, "connected_account", "status_icon"), "status_icon")
        if(data.getString(null, "photo") == null)
            data.setString(data.getString(null, "connected_account", "photo"), "photo")
    }
}
