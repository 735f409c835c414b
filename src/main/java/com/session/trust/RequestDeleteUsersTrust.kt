package com.session.trust

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

/**
 * Deletes a trust relationship
 * @args id of the trust relationship
 */
object RequestDeleteUsersTrust: RequestDynamic() {
    override fun getMethod(vararg args: Any?) = EMethod.Delete
    /**
     * The first argument is appended as text, e.g. 42 gives "users/trust/42"; calling with no
     * arguments throws.
     */
    override fun getUrl(vararg args: Any?) = CoreConst.Domain()+"users/trust/" + args[0]
    override fun getContainer(vararg args: Any?) = null
}
