/*
 * Builder for a purchase event. Each put returns an IFabricPurchaseEvent, so calls can be chained.
 * An event is obtained from createPurchaseEvent and then passed to logPurchase.
 */
package com.session.core.interfaces

import java.math.BigDecimal
import java.util.Currency

interface IFabricPurchaseEvent {
    fun putCurrency(currency: Currency): IFabricPurchaseEvent
    fun putCustomAttribute(key: String, value: String): IFabricPurchaseEvent
    fun putItemId(id: String): IFabricPurchaseEvent
    fun putItemName(name: String): IFabricPurchaseEvent
    fun putItemPrice(price: BigDecimal): IFabricPurchaseEvent
    fun putSuccess(success: Boolean): IFabricPurchaseEvent
}
