/*
 * Loads a contact profile from profile/<id> with a GET, or uses a PUT when a second argument is
 * given and passed on as the container. A successful PUT re-sends the contacts request, and every
 * response is back-filled from its connected_account object.
 */
package com.session.account.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.interfaces.getApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestContactProfile: RequestDynamic() {

    fun ProfileContact(id: Int) = "${CoreConst.Domain()}profile/$id"

    /**
     * Unlike the account profile request, the second argument is passed through uncast, and is
     * null when absent.
     */
    override fun getContainer(vararg args: Any?): Any? = args.getOrNull(1)

    override fun getMethod(vararg args: Any?) = if (args.size > 1) EMethod.Put else EMethod.Get
    /**
     * args[0] must be an Int or the cast throws; e.g. (7) gives profile/7.
     */
    override fun getUrl(vararg args: Any?) = ProfileContact(args[0] as Int)

    override fun getDomainArgsCount(): Int = 1
    override fun isNeedSave(vararg args: Any?): Boolean = true
    override fun getCacheType() = 2

    override fun onSuccess(result: Request.Response<DataResultDynamic>) {
        if(result.args.size > 1){
            getApi().contactsApi.requestContacts.Send(false)
        }
        super.onSuccess(result)
    }

    // Fills missing top-level fields from the connected account
    override fun validateData(data: DataResultDynamic) {
        // Null top-level fields take the connected_account value, which may itself be null;
        // present values are kept.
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
