/*
 * Builds a driving-car directions request to openrouteservice with hasToken false. The API key is
 * read from resources into the URL, and %0 and %1 are left for the start and end points.
 */
package com.session.maps.ui

import android.content.Context
import com.session.core.api.SimpleRequestDynamic
import com.session.maps.R

internal class OpenrouteDirectionsRequest(private val context: Context) : () -> SimpleRequestDynamic {

    override fun invoke() =  SimpleRequestDynamic(
            "OpenrouteserviceRequestDirections",
            "https://api.openrouteservice.org/v2/directions/driving-car?api_key=${context.getString(R.string.openrouteservice_key)}&start=%0&end=%1",
            hasToken = false

    )
}
