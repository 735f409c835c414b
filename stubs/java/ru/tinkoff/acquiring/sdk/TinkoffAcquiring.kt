// Stand-in for the Tinkoff acquiring SDK's TinkoffAcquiring: there is no acquiring server here, so no payment screen
// opens and nothing is ever paid.
package ru.tinkoff.acquiring.sdk

import android.app.Activity
import ru.tinkoff.acquiring.sdk.models.options.screen.PaymentOptions

class TinkoffAcquiring(private val terminalKey: String, private val publicKey: String) {

    fun openPaymentScreen(activity: Activity, options: PaymentOptions, requestCode: Int) {
        AsdkLogger.log("payment of order ${options.order.orderId} (${options.order.amount}) not opened: no acquiring server")
    }
}
