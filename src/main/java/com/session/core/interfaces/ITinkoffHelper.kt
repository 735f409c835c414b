/*
 * Declares opening a payment screen for an order, with a title and amount.
 */
package com.session.core.interfaces

import com.session.core.activity.BaseActivity

interface ITinkoffHelper {
    fun openPaymentScreen(activity: BaseActivity, orderId: Int, title: String, amount: Double)
}
