/*
 * Handles the market basket of one order: reading it, adding goods to it and deleting it.
 * Arguments are positional. args[0] is the order id that goes into the URL, args[1] is the HTTP
 * method, and POST also takes the goods id, quantity and payment_by in args[2..4]. The Args
 * helpers build arrays in exactly this order. sendSync passes the call to the base class and only
 * rewrites a 204 status.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

object RequestMarketBasket : RequestDynamic() {

    //region ================== Overrides ===================================================================================================================

    public override fun getCacheType(): Int { return 2 }

    override fun getDomainArgsCount(): Int { return 1 }

    /**
     * Параметры:<br>
     * • int orderId<br>
     * • Метод (Get/Post/Delete)<br>
     * • (POST) int id товара<br>
     * • (POST) int quantity<br>
     * • (POST) String payment_by<br>
     */
    override fun getUrl(vararg args: Any?): String {
        // For example, orderId 42 gives CoreConst.Domain() + "market/42/basket".
        return CoreConst.Domain() + "market/" + args[0] + "/basket"
    }

    override fun getMethod(vararg args: Any?): EMethod { return args[1] as EMethod }

    /**
     * Параметры:<br>
     * • int orderId<br>
     * • Метод (Get/Post/Delete)<br>
     * • (POST) int id товара<br>
     * • (POST) int quantity<br>
     * • (POST) String payment_by<br>
     */
    override fun getContainer(vararg args: Any?): Any? {
        // Only POST sends a JSON body, with the keys goods, quantity and payment_by. The casts
        // require Int, Int and a nullable String at args[2], args[3] and args[4].
        return if (getMethod(*args) == EMethod.Post) JsonBuilder.create()
                .set("goods", args[2] as Int)
                .set("quantity", args[3] as Int)
                .set("payment_by", args[4] as String?)
            else null
    }

    /**
     * Параметры:<br>
     * • int orderId<br>
     * • Метод (Get/Post/Delete)<br>
     */
    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultDynamic {
        val Result = super.sendSync(*args)
        // A 204 status is reported as 200, and every other code passes through unchanged.
        if(null != Result.code_raw && Result.code_raw == 204)
            Result.code_raw = 200
        return Result
    }

    //endregion

    //region ================== Args ===================================================================================================================

    fun ArgsGet(orderId: Int) : Array<Any> { return arrayOf(orderId, EMethod.Get) }

    /**
     * The element order must match the indices that getUrl, getMethod and getContainer read.
     */
    fun ArgsPost(orderId: Int, goodsId: Int, quantity: Int, payment_by: String?) : Array<Any?> {
        return arrayOf(orderId, EMethod.Post, goodsId, quantity, payment_by)
    }

    fun ArgsDelete(orderId: Int) : Array<Any> { return arrayOf(orderId, EMethod.Delete) }

    //endregion

}
