/*
 * Posts a card token to the payout endpoint. The first call argument must be a String, because it
 * becomes the request body.
 */
package com.session.payout.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestPayoutPostCardToken:RequestDynamic() {

    override fun getContainer(vararg args: Any?): Any? {
        // Missing or non-String first arguments throw here, as an index or cast exception.
        return args[0] as String;
    }

    override fun getMethod(vararg args: Any?):  EMethod {
        return EMethod.Post
    }

    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "payout/postCardToken"
    }

}
