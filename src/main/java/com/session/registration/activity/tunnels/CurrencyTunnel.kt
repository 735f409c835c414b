/*
 * Declares a tunnel over the currency dictionary request with requiredApi false, adding no
 * behaviour of its own.
 */
package com.session.registration.activity.tunnels

import com.session.core.interfaces.api
import com.session.core.utils.IUserDataTunnel
import com.garraria.updater.DataResultDynamic

class CurrencyTunnel : IUserDataTunnel<DataResultDynamic>(api.dictionaryApi.currencyDictionary, requiredApi = false)
