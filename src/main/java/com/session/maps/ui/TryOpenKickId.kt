/*
 * Asks the gifts API for a kick id's delivery point. If it gets one, it moves the camera there and
 * refreshes the markers with a false flag. Otherwise it stops waiting to open the marker and, in
 * developer mode only, shows a message.
 */
package com.session.maps.ui

import com.google.android.gms.maps.model.LatLng
import com.session.core.Core
import com.session.core.extensions.Args
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.api
import com.garraria.ShortcutBaseT
import com.garraria.updater.double_
import com.garraria.updater.dynamic

internal suspend fun UIScreenMapsMarketsNear.tryOpenKickIdAsync(kickId: Int) {
    sendAsync(api.marketGiftsApi.getGifts, *(Args(kickId, deliveryCostIdForOpen) as Array<Any>))

            .await()
            .data
            ?.dynamic("delivery_cost", "point")
            ?.let { point ->
                LatLng(point.double_("lat") ?: 0.0, point.double_("lng") ?: 0.0)
            }
            .also {
                // A missing lat or lng becomes 0.0, so a point carrying only one coordinate still
                // moves the camera.
                if (it != null) {
                    moveCamera(it, null, false)
                    update(false)
                } else {
                    setOpenMarkerWhenAvailable(false)

                    if (Core.Developer.get()) {
                        ShortcutBaseT.show("Не удалось получить координаты маркера")
                    }
                }

                // Cleared on both branches once the response is handled, so a later attempt can
                // begin.
                tryOpenKickIdInProcess = false
            }
}
