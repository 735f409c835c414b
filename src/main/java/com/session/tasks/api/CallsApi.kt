/*
 * Holds call requests: two built lazily on first access, and one dynamic stop request built
 * eagerly.
 */
package com.session.tasks.api

import com.session.core.api.SimpleRequestDynamic

object CallsApi
{
    val call: RequestCall by lazy{ RequestCall() }
    val callStatus: RequestCallStatus by lazy{ RequestCallStatus() }
    @JvmField
    val CallStop = SimpleRequestDynamic("RequestCallStop","callStop/%0")

}
