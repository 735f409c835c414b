/*
 * Builds the POST to users/trust that sets trust for one member, with a JSON body made from
 * positional arguments. Callers build those arguments with Args so their order matches what
 * getContainer reads.
 */
package com.session.trust

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

object RequestPostUsersTrust : RequestDynamic() {

    fun Args(
        memberId: String?,
        canUseWallet: Boolean
    ): Array<Any?> {
        return arrayOf(memberId, canUseWallet)
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Post
    }

    override fun getUrl(vararg args: Any?): String {
        return "${CoreConst.Domain()}users/trust"
    }

    /**
     * A first argument that is not a String, or a second that is not a Boolean, becomes null in
     * the body instead of throwing.
     */
    override fun getContainer(vararg args: Any?): Any? {
        // Тело запроса
        return JsonBuilder.create()
            .set("member_id", args.getOrNull(0) as? String)
            .set("can_use_wallet", args.getOrNull(1) as? Boolean)
    }

}
