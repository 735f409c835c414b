/*
 * Declares a tunnel over the user API's tags request, with requiredApi false and no overrides.
 */
package com.session.registration.activity.tunnels

import com.session.core.interfaces.api
import com.session.core.utils.IUserDataTunnel
import com.garraria.updater.DataResultDynamic

class TagsTunnel : IUserDataTunnel<DataResultDynamic>(api.userApi.requestTags, requiredApi = false)
