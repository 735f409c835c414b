// Stand-in for the Tinkoff acquiring SDK's screen options (payment, saved cards), set up through setOptions { }.
package ru.tinkoff.acquiring.sdk.models.options.screen

import ru.tinkoff.acquiring.sdk.models.options.CustomerOptions
import ru.tinkoff.acquiring.sdk.models.options.FeaturesOptions
import ru.tinkoff.acquiring.sdk.models.options.OrderOptions

open class BaseAcquiringOptions {
    val customer = CustomerOptions()
    val features = FeaturesOptions()

    fun customerOptions(block: CustomerOptions.() -> Unit) = customer.block()

    fun featuresOptions(block: FeaturesOptions.() -> Unit) = features.block()
}

class PaymentOptions : BaseAcquiringOptions() {
    val order = OrderOptions()

    fun orderOptions(block: OrderOptions.() -> Unit) = order.block()

    fun setOptions(block: PaymentOptions.() -> Unit): PaymentOptions = apply(block)
}

class SavedCardsOptions : BaseAcquiringOptions() {
    fun setOptions(block: SavedCardsOptions.() -> Unit): SavedCardsOptions = apply(block)
}
