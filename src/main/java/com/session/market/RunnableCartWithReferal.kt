/*
 * Runnable that sends the runned map's id entry as a referal when present, then puts the product
 * into the shop's cart using the runned shell's context.
 */
package com.session.market

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.extensions.sendReferal

@Keep
class RunnableCartWithReferal(val shopId: Int, val productId: Int) : Runnable {
    override fun run() {
        val shell = Urls.runnedShell!!

        Urls.runnedMap?.get("id")?.also { referal -> referal.sendReferal() }
        ModuleLoader.shopToCart(shell.context, shopId, productId)
    }
}
