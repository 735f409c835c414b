/*
 * Tapping any route polyline reopens the map-app chooser for the last destination; if no
 * destination is stored, nothing happens.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline

internal class PolylineClickListener(private val near: UIScreenMapsMarketsNear) : GoogleMap.OnPolylineClickListener {

    override fun onPolylineClick(polyline: Polyline) {
        near.lastDestLatLng?.let { near.showOurChooser(it) }
    }
}
