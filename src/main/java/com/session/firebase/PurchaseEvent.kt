/*
 * Builds a purchase event through chained put calls, each storing one value in a private backing
 * field and returning the same instance. Read-only properties expose those values, which stay null
 * until set. Custom attributes collect in one map, where a repeated name replaces the earlier
 * value.
 */
package com.session.firebase

import com.session.core.interfaces.IFabricPurchaseEvent
import java.math.BigDecimal
import java.util.Currency

class PurchaseEvent : IFabricPurchaseEvent
{
	val custom get() = custom_
	val currency get() = currency_
	val itemId get() = itemId_
	val itemName get() = itemName_
	val success get() = success_
	val itemPrice get() = itemPrice_

	private var currency_: Currency? = null
	private var itemId_: String? = null
	private var itemName_: String? = null
	private var success_: Boolean? = null
	private var itemPrice_: BigDecimal? = null
	private val custom_: HashMap<String, String> = HashMap()

	override fun putCurrency(currency: Currency): PurchaseEvent
	{
		this.currency_ = currency

		return this
	}

	override fun putCustomAttribute(name: String, attr: String): PurchaseEvent
	{
		// Writes through the custom getter, which returns the same map held in custom_.
		custom.put(name, attr)

		return this
	}

	override fun putItemId(id: String): PurchaseEvent
	{
		this.itemId_ = id

		return this
	}

	override fun putItemName(item: String): PurchaseEvent
	{
		this.itemName_ = item

		return this
	}

	override fun putItemPrice(value: BigDecimal): PurchaseEvent
	{
		this.itemPrice_ = value

		return this
	}

	override fun putSuccess(success: Boolean): PurchaseEvent
	{
		this.success_ = success

		return this
	}

}
