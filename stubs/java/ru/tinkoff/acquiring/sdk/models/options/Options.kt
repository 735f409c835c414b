// Stand-in for the Tinkoff acquiring SDK's order, customer and feature options.
package ru.tinkoff.acquiring.sdk.models.options

import ru.tinkoff.acquiring.sdk.utils.Money

class OrderOptions {
    lateinit var orderId: String
    lateinit var amount: Money
    var title: String? = null
    var description: String? = null
    var isRecurrentPayment: Boolean = false
}

class CustomerOptions {
    var checkType: String? = null
    var customerKey: String? = null
    var email: String? = null
}

class FeaturesOptions {
    var useSecureKeyboard: Boolean = false
}
