/*
 * Holds the state of one payout being set up: source currency and balance, chosen method limits,
 * destination card, amount, rate and commission. The defaults mean no upper limit and a 1:1 rate
 * until they are set.
 */
package com.session.payout.ui

data class PayoutParamsV2(
    private var storeId: Int? = null,
    var currencyId: Int? = null,
    var balance: Double = 0.toDouble(),
    var methodId: Int? = null,
    var methodName: String? = null,
    var methodMin: Double = 0.0,
    var methodMax: Double = Double.MAX_VALUE,
    var destinationId: Int? = null,
    var cardImageUrl: String? = null,
    var cardText: String? = null,
    var valueSum: Double = 0.toDouble(),
    var destinationRate: Double = 1.0,
    var strCurrency: String = "",
    var strDestCurrency: String = "",
    var commission: Double? = null,
    var isBusinessWay: Boolean = false
){
}
