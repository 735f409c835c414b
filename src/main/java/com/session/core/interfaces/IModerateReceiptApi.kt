/*
 * Declares the moderation requests for kicks orders as SimpleRequestDynamic values, next to
 * functions that pack typed parameters into Array<Any?> argument lists; nullable parameters are
 * the optional fields.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IModerateReceiptApi {

    val getKicksOrder: SimpleRequestDynamic
    fun argsPutKicksOrder(orderId: Int, userId:Int, count: Int?, price: Double?, comment: String?, status: Int?, reason: String?): Array<Any?>

    val putKicksOrder: SimpleRequestDynamic
    fun argsPutKicksOrders(status: Int, ids:List<Int>, userId:Int): Array<Any?>

    val putKicksOrders: SimpleRequestDynamic

    val cashbackReplies: SimpleRequestDynamic

    val cashbackStatuses: SimpleRequestDynamic

}
