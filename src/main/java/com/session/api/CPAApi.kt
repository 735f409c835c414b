/*
 * Lazily builds the CPA link request; argsCpaLink orders id and link to match the %0 and %1 path
 * placeholders.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.ICPAApi

class CPAApi : ICPAApi {
    override val cpaLink by lazy {
        SimpleRequestDynamic("CPAApi_CpaLink", "cpa/link/%0?link=%1", 2, needSave = true)
    }

    override fun argsCpaLink(id: Int, link: String?): Array<Any?> = arrayOf(id, link)

}
