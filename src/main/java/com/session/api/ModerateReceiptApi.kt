/*
 * Declares the moderation endpoints for kicks orders and cashback directories as
 * SimpleRequestDynamic templates. Each template holds a name and a path with numbered placeholders
 * such as %0. Write templates also hold an HTTP method and a body template. Callers build an
 * argument array with argsPutKicksOrder or argsPutKicksOrders and pair it with the matching
 * template, so each array position must follow its placeholder number. Each template is built on
 * first access through lazy and then reused.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.json
import com.session.core.interfaces.IModerateReceiptApi
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.EMethod

class ModerateReceiptApi : IModerateReceiptApi
{
    // The path takes two values: %0 fills the type query parameter and %1 fills
    // confirmationStatus.
    override val cashbackReplies by lazy { SimpleRequestDynamic("ModerateReceiptApi_CashbackReplies",
                                                                "directory/cashback-replies?type=%0&confirmationStatus=%1",
                                                                2,
                                                                true) }


    override val cashbackStatuses by lazy { SimpleRequestDynamic("ModerateReceiptApi_CashbackStatuses",
                                                                 "directory/cashback-statuses",
                                                                 0,
                                                                 true,
                                                                 isPersistent = true) }

    override val getKicksOrder by lazy { SimpleRequestDynamic("ModerateReceiptApi_GetKicksOrder",
                                                              "kicks/%0/order/%1",
                                                              2,
                                                              true) }

    // Shares its path with getKicksOrder but is a PUT whose JSON body fields take %2 to %6, so a
    // single argument array fills both the path and the body.
    override val putKicksOrder by lazy { SimpleRequestDynamic("ModerateReceiptApi_PutKicksOrder",
                                                              "kicks/%0/order/%1",
                                                              2,
                                                              false,
                                                              EMethod.Put,
                                                              json().set("confirmation_status", "%2")
                                                                    .set("sum", "%3")
                                                                    .set("check_id", "%4")
                                                                    .set("comment_id", "%5")
                                                                    .set("comment", "%6")) }

    // Positions 0 to 6 follow the placeholders in putKicksOrder: kicksId and orderId go into the
    // path, and the nullable rest go into the body fields in the order confirmation_status, sum,
    // check_id, comment_id, comment.
    override fun argsPutKicksOrder(kicksId: Int, orderId: Int, confirmationStatus: Int?, sum: Double?, checkId: String?, commentId: Int?, comment: String?) =
        arrayOf<Any?>(kicksId, orderId, confirmationStatus, sum, checkId, commentId, comment)

    override val putKicksOrders by lazy { SimpleRequestDynamic("ModerateReceiptApi_PutKicksOrders",
                                                               "kicks/%0/order/edit-list",
                                                               0,
                                                               false,
                                                               EMethod.Put,
                                                               "%1") }

    // The request body is a JSON array with one entry per order id
    override fun argsPutKicksOrders(kicksId: Int, ids: List<Int>, confirmationStatus: Int): Array<Any?>
    {
        // For ids [3, 8] and status 1 the array holds two objects, id 3 and id 8, each with
        // confirmation_status 1. An empty ids list yields an empty array.
        val array = JSONArray()
        for (id in ids)
        {
            val obj = JSONObject()
            obj.put("id", id)
            obj.put("confirmation_status", confirmationStatus)
            array.put(obj)
        }
        // The built array is the second argument and fills the %1 body placeholder of
        // putKicksOrders, while kicksId fills %0 in the path.
        return arrayOf<Any?>(kicksId, array)
    }
}
