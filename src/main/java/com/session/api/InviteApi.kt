/*
 * Builds the POST invite/create request, whose JSON body fields are filled from an argument array,
 * along with the helper that packs that array in placeholder order.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.json
import com.session.core.interfaces.IInviteApi
import com.garraria.updater.EMethod

internal class InviteApi: IInviteApi {
    /**
     * Array positions 0 to 4 map to %0 to %4 in the body: user_id, contact_id, memberId,
     * country_code, phone.
     */
    override fun argsInvite(  user_id: Int?,contact_id: Int?,memberId: String,country_code:Int?, phone: String?) = arrayOf<Any?>(user_id,contact_id,memberId,country_code,phone)
    override val invite by lazy {SimpleRequestDynamic("RequestAccountApiInvite", "invite/create",
        method = EMethod.Post,
        container = json().set("user_id","%0").set("contact_id","%1").set("member_id","%2").set("country_code","%3").set("phone","%4"))}
}
