/*
 * Handles a pick in the map-app chooser. It maps the chosen activity's package to a MapType and
 * launches directions from the user's location to position.
 */
package com.session.maps.ui

import android.content.pm.ResolveInfo
import com.google.android.gms.maps.model.LatLng

internal class SupportedActivityClick(
    private val supportedActivities: List<ResolveInfo>,
    private val near: UIScreenMapsMarketsNear,
    private val position: LatLng,
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        // An out-of-range index, or a package with no matching MapType, returns silently.
        val mapType = supportedActivities
                .getOrNull(i)
                ?.activityInfo
                ?.packageName
                ?.let { MapType.getTypeByPackageName(it) } ?: return

        // myLatLng must be set before this runs, or the !! throws.
        MapType.startActivityForDirections(context = near.context,
                mapType = mapType,
                pointFrom = near.myLatLng!!,
                pointTo = position)

    }
}
