/*
 * Runs the same steps as RunnableCartGoodsReferal, taking only a product id: any "id" referral is
 * sent first, and then the detail screen opens in the required Urls.runnedShell.
 */
package com.session.market

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.extensions.sendReferal
import com.session.market.ui.store.main.showcase.detail.UIScreenGoodsDetail

@Keep
class RunnableCartGoodsReferalV2(val productId: Int): java.lang.Runnable {
    override fun run() {
        val shell = Urls.runnedShell!!
        Urls.runnedMap?.get("id")?.let {
            sendReferal(it)
        }
        shell.addContent(
            UIScreenGoodsDetail(shell.context, productId)
        )
    }

}
