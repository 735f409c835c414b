/*
 * Sends a PUT to users/guarantor with a JSON body of guarantor code, phone and company flag, read
 * by position from the array Args returns.
 */
package com.session.registration.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.extensions.json
import com.garraria.updater.EMethod

object RequestGuarantor : RequestDynamic("Guarantor") {
    fun Args(guarantorCode: String?, phone: String?, isCreateCompany: Int?, accessToken: String? = null): Array<Any?> = arrayOf(guarantorCode, phone, isCreateCompany, accessToken)

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Put
    override fun getUrl(vararg args: Any?): String = CoreConst.Domain() + "users/guarantor"
    /**
     * A String at index 3 replaces the token; otherwise the inherited token is used.
     */
    override fun getAccessToken(vararg args: Any?): String? = args.getOrNull(3) as? String ?: super.getAccessToken(*args)
    /**
     * Safe casts send a missing or wrongly typed value, such as a Long flag, as null.
     */
    override fun getContainer(vararg args: Any?): Any? = json().set("guarantor_code", args.getOrNull(0) as? String).set("phone", args.getOrNull(1) as? String).set("is_create_company", args.getOrNull(2) as? Int)
}
