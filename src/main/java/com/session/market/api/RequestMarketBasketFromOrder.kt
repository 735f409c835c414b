/*
 * Declares a POST request to "market/%0/basket/from-order/%1", configured entirely through
 * SimpleRequestDynamic constructor arguments with a SimpleListColbaser.
 */
package com.session.market.api

import com.session.core.api.SimpleListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.EMethod

object RequestMarketBasketFromOrder : SimpleRequestDynamic(
	"RequestMarketBasketFromOrder",
	"market/%0/basket/from-order/%1",
	null,
	false,
	EMethod.Post,
	null,
	SimpleListColbaser(),
	false,
	null,
	null
)
