package com.session.maps.ui

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.session.core.interfaces.maps
import com.garraria.updater.DataResultDynamic

/**
 * Fetches the device location asynchronously and converts it to LatLng. It stores the result both
 * in myLatLng and, as lat/lon doubles, in lastLocationData, then returns it.
 */
internal suspend fun UIScreenMapsMarketsNear.locationTask(context: Context): LatLng? =
    maps
        .getMyLocationAsync(context)
        .await()
        ?.let { LatLng(it.latitude, it.longitude) }
        .also { latLng ->
            lastLocationData = (latLng?.run {

                // A null location sets both fields to null rather than keeping the previous fix.
                DataResultDynamic().also {
                    it.setDouble(latitude, "lat")
                    it.setDouble(longitude, "lon")
                }
            })
            myLatLng = latLng
        }
