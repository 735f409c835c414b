/*
 * Handles the marker load response. On error it clears the requested region, hides progress, shows
 * the error and retries opening the kick id. On success it applies the data only when the request
 * is still current.
 */
package com.session.maps.ui

import com.session.core.extensions.invisible
import com.session.core.utils.ResponceUtil
import com.garraria.ArgumentHasher
import com.garraria.ShortcutBaseT
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

internal class MarkersResponseCallback(
    private val args: Array<out Any?>,
    private val near: UIScreenMapsMarketsNear,
) : Request.ResponseCallback<DataResultDynamic> {

    override fun onError(responce: Request.Response<DataResultDynamic>?) {
        // After this, the next camera-idle update receives false as its flag.
        near.lastRequestedRegion = null
        near.progressView.invisible()

        ShortcutBaseT.show(ResponceUtil.GetError(responce))

        near.tryOpenKickId(true)
    }

    override fun onSuccess(responce: Request.Response<DataResultDynamic>) {
        // Ignore responses to requests that are no longer the latest one
        val token = ArgumentHasher.Get(*args)
        // The token is rehashed from this request's args, so a response whose token differs from
        // lastToken is dropped and the progress view stays visible.
        if (near.lastToken != null && token == near.lastToken) {
            near.progressView.invisible()

            near.lastMarkers = responce.data

            near.setupMarkers(responce.data)
        }
    }
}
