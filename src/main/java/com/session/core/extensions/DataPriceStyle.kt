/*
 * Mutable options for appendPriceText; null sizes, colours and digits fall back to the call's
 * values or the currency's scale.
 */
package com.session.core.extensions

class DataPriceStyle(
    var isStriked: Boolean = false,
    var isBoldPrice: Boolean = false,
    var digits: Int? = null,
    var putSign: Boolean = false,
    var digitsSize: Int? = null,
    var currencySize: Int? = null,
    var spaceSize: Int? = null,
    var currencyColor: Int? = null,
    var drawCurrencySymbol: Boolean = true
)
