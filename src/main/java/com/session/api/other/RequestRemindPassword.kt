/*
 * Posts member_id, email and phone, taken from the first three arguments and null where not
 * passed, to the users/remind endpoint, always with the same URL and method.
 */
package com.session.api.other

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

class RequestRemindPassword : RequestDynamic() {
    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "users/remind"
    }

    override fun getContainer(vararg args: Any?): Any? {
        return JsonBuilder.create().set("member_id", args.getOrNull(0)).set("email", args.getOrNull(1)).set("phone", args.getOrNull(2))
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Post
    }
}
