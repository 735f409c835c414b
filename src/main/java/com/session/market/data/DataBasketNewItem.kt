/*
 * Holds one product line of the basket as a serializable list item drawn by UIItemBasketRow,
 * filled from one of three payload shapes. setFromShowcase reads flat catalogue keys, while
 * setFromOrder and setFromBasket read order or basket lines with product data nested under
 * "goods". Most fields fall back to their current value or a fixed default when a key is absent.
 * The list tells rows apart by getId, which hashes productId and custom_currency, and uses
 * getModifyId to notice changed display data.
 */
package com.session.market.data

import com.session.market.BasketHelper
import com.session.market.ui.market.UIItemBasketRow
import com.garraria.ArgumentHasher
import com.garraria.StringHash
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.IListRequest.IdentifiedItem
import com.garraria.updater.ListVisualizer
import java.io.Serializable

@ListVisualizer.RegisteredView(view = UIItemBasketRow::class)
class DataBasketNewItem : Serializable, IdentifiedItem {
	var product_type_id: Int = 0
	var image: String? = null
	var name: String? = null
	var price = 0.0
	var price_cv:Double? = null
	var retail_price: Double? = null
	var cost = 0.0
	var custom_currency: String? = null//null - стандартно для профиля
	var custom_price: Double = 0.0
	var show_custom_currency:String? = null
	var currency:String = ""
	
	var is_deliverable = true
	/**
	 * Int.MAX_VALUE serves as the default limit, and each setFrom call resets it to that value
	 * when the payload has no limit key.
	 */
	var quantity_limit_for_sale: Int = Int.MAX_VALUE
	
	/**
	 * Property initializers run before this body, so productId and count, declared further down,
	 * are already set to 0 here.
	 */
	constructor() {
		productId = 0
		count = 0
	}
	
	constructor(productId: Int, count: Int) {
		this.productId = productId
		this.count = count
	}
	
	val isCustomCurrency:Boolean
		get() = custom_currency != null
	
    /**
     * Count and prices are left out, so a quantity change keeps the same row identity, while one
     * product in two custom currencies yields two distinct ids.
     */
    override fun getId():Int{
		return ArgumentHasher.Get(DataBasketNewItem::class.java, productId, custom_currency)
	}
	
    /**
     * Hashes the displayed values so that a change in quantity, price, name or image marks the row
     * for rebinding.
     */
    override fun getModifyId():Int{
        return ArgumentHasher.Get(
            count,
            currency,
            image,
            retail_price,
            custom_price,
            cost,
            price,
            name,
            price_cv,
            show_custom_currency
        )
    }
	
	/**
	 * Both custom_price and price_cv come from the same "price_cv" key here, while custom_currency
	 * and count are left unchanged.
	 */
	fun setFromShowcase(data: DataItemDynamic, bh: BasketHelper){
		custom_price = data.getDouble(0.0, "price_cv")
		// Keeps the previous value when walletCV is null or the call returns null.
		show_custom_currency = bh.walletCV?.getString(null, "show_code") ?: show_custom_currency

		name = data.getString(null, "name")
		cost = data.getDouble(0.0, "cost")
		// Cost must be read first because it is the fallback: a payload with cost 5.0 and no price
		// gives price 5.0.
		price = data.getDouble(cost, "price")
		retail_price = data.getDouble(null, "retail_price")

		price_cv = data.getDouble(null, "price_cv")

		is_deliverable = data.getBoolean(true, "is_deliverable")
		product_type_id =  data.getInteger(product_type_id,"product_type", "id")
		image = data.getString(image, "images", 0, "path")
		quantity_limit_for_sale = data.getInteger(Int.MAX_VALUE, "quantity_limit_for_sale")
	}
	
	/**
	 * Cost comes from the order line's own "price", and the catalogue price comes from
	 * goods.price, which falls back to that cost.
	 */
	fun setFromOrder(data: DataItemDynamic, bh: BasketHelper){
		custom_currency = data.getString(null, "currency_code")
		custom_price = data.getDouble(0.0, "custom_price")
		show_custom_currency = bh.walletCV?.getString(null, "show_code") ?: show_custom_currency
		
		name =  data.getString(name, "goods", "name")
		cost =  data.getDouble(cost, "price")
		price =  data.getDouble(cost, "goods", "price")
		retail_price =  data.getDouble(null,"goods", "retail_price")
		
		price_cv =  data.getDouble(null,"goods", "price_cv")
		
		is_deliverable = data.getBoolean(true, "goods", "is_deliverable")
		product_type_id =  data.getInteger(product_type_id,"goods", "product_type", "id")
		image =  data.getString(image, "goods", "images", 0, "path")
		// Keeps the current count when the payload has no quantity.
		count = data.getInteger(count, "quantity")
		// Unlike setFromBasket, this reads the limit from the top level, not from "goods".
		quantity_limit_for_sale = data.getInteger(Int.MAX_VALUE, "quantity_limit_for_sale")
	}
	
	/**
	 * Same mapping as setFromOrder, except the currency key is "custom_currency" and the sale
	 * limit is nested under "goods".
	 */
	fun setFromBasket(data: DataItemDynamic, bh: BasketHelper){
		custom_currency = data.getString(null, "custom_currency")
		custom_price = data.getDouble(0.0, "custom_price")
		show_custom_currency = bh.walletCV?.getString(null, "show_code") ?: show_custom_currency

		name =  data.getString(name, "goods", "name")
		cost =  data.getDouble(cost, "price")
		price =  data.getDouble(cost, "goods", "price")

		retail_price =  data.getDouble(null,"goods", "retail_price")
		price_cv =  data.getDouble(null, "goods", "price_cv")
		
		is_deliverable = data.getBoolean(true, "goods", "is_deliverable")
		product_type_id =  data.getInteger(product_type_id,"goods", "product_type", "id")
		
		image =  data.getString(image, "goods", "images", 0, "path")
		count = data.getInteger(count, "quantity")
		quantity_limit_for_sale = data.getInteger(Int.MAX_VALUE, "goods", "quantity_limit_for_sale")
	}

	/**
	 * These two values are the row's identity key together with custom_currency, and the
	 * constructors set them.
	 */
	var productId:Int = 0
	var count = 0

	override fun toString(): String{
		return "$productId: $count"
	}
	
	companion object {
		/**
		 * The serialization version is a hash of a fixed string, so changing the string changes
		 * the id.
		 */
		@Suppress("unused") private val serialVersionUID: Long = StringHash.Get("DataBasketNewItem_v2")
	}
}
