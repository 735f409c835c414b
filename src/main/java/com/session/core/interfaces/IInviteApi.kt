/*
 * Pairs the invite request with a builder for its nullable argument array.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IInviteApi {
    fun argsInvite(pang: Int?,userId:Int?, token:String,monthByn:Int?, location: String?): Array<Any?>
    val invite: SimpleRequestDynamic
}
