/*
 * Declares a tunnel over RequestStickerCollections with requiredApi false, adding nothing to the
 * base class's behaviour.
 */
package com.session.registration.activity.tunnels

import com.session.core.api.RequestStickerCollections
import com.session.core.data.DataResultStickerCollections
import com.session.core.utils.IUserDataTunnel

class StickerCollectionsTunnel : IUserDataTunnel<DataResultStickerCollections>(RequestStickerCollections, requiredApi = false)
