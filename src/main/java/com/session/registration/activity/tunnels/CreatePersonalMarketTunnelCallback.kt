/*
 * Callback that accepts a DataResultDynamic and ignores it.
 */
package com.session.registration.activity.tunnels

import com.garraria.updater.DataResultDynamic

internal object CreatePersonalMarketTunnelCallback : (DataResultDynamic) -> Unit {
    override fun invoke(it: DataResultDynamic) = Unit
}
