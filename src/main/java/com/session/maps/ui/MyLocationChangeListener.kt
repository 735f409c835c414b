/*
 * Keeps near.myLatLng current from the map's location updates; SupportedActivityClick uses it as
 * the start point for directions.
 */
package com.session.maps.ui

import android.location.Location
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

internal class MyLocationChangeListener(private val near: UIScreenMapsMarketsNear) : GoogleMap.OnMyLocationChangeListener {

    override fun onMyLocationChange(location: Location) {
        near.myLatLng = LatLng(location.latitude, location.longitude)
    }
}
