/*
 * Classifies a DataResultDynamic by comparing its gateway_type string against CPA, CPA_NO_GOODS
 * and NO_GOODS; isCpaStore accepts either CPA value, and neitherCpaNorGoods rejects all three.
 */
package com.session.market

import com.garraria.updater.DataResultDynamic

val DataResultDynamic.neitherCpaNorGoods get() = !isGatewayCpaGoodsStore() && !isGatewayCpaNoGoodsStore() && !isGatewayNoGoodsStore()
fun DataResultDynamic.isCpaStore() = isGatewayCpaGoodsStore() || isGatewayCpaNoGoodsStore()
fun DataResultDynamic.isGatewayCpaGoodsStore() = getString(null, "gateway_type") == "CPA"
fun DataResultDynamic.isGatewayCpaNoGoodsStore() = getString(null, "gateway_type") == "CPA_NO_GOODS"
fun DataResultDynamic.isGatewayNoGoodsStore() = getString(null, "gateway_type") == "NO_GOODS"
