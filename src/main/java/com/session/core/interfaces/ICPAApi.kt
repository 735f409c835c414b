/*
 * CPA API: a link request plus a function building an argument array from a reason id and an
 * optional key.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface ICPAApi {
    val cpaLink: SimpleRequestDynamic
    fun argsCpaLink(reasonId: Int, reasonKey: String?): Array<Any?>
}
