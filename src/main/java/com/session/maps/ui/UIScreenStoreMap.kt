/*
 * Shows a store's location on a map, with a marker, a bottom card holding the store info and the
 * user's distance to it, and a directions button. The constructor builds the views and drives the
 * MapView lifecycle by hand. Once the map is ready, it asks for fine location and turns the last
 * known fix into a kilometre distance, storing the fix in myLatLng. The directions button reads
 * that stored fix, so it can offer apps only after a fix has arrived. onDestroyScreen makes the
 * matching pause, stop and destroy calls.
 */
package com.session.maps.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PermissionHelper
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.shorts.LPR
import java.util.Locale

@SuppressLint("ResourceType")
class UIScreenStoreMap(
    context: Context,
    private val latLng: LatLng,
    infoText: CharSequence,
) : BaseScreen(context) {

    override fun getIcons(): ArrayList<DataShellIcon>? = null
    override fun getTitle(): CharSequence = getStr("selfdelivery")

    override fun handle(value: Int, t: Any?) {}

    /**
     * Set only by the last-location callback; it stays null until that callback runs, or if the
     * fix is null, and showOurChooser uses it to decide whether directions are possible.
     */
    private var myLatLng: LatLng? = null

    private val textDistance: TextView
    private val buttonDirection: ResourceImageLayout
    private val mapView: MapView

    init {
        textDistance = TextView(context).apply {
            // The fixed ids feed the RelativeLayout rules below: titleView is placed leftOf this
            // view (id 4), and the directions button sits above bottomBar (id 2).
            id = 4
            gravity = Gravity.RIGHT
            PaintsSessia.SetAccent(this, 15)
        }
        buttonDirection = ResourceImageLayout(context).apply {
            id = 5
            elevationSafe(RealSizes.f5)
            setResource("button_directions_png", false)
            click { showOurChooser() }
        }

        mapView = MapView(
            context,
            GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .zoomGesturesEnabled(true)
                .scrollGesturesEnabled(true)
        ).apply {
            id = 1
            // The MapView lifecycle is forwarded manually, with no saved state passed; getMapAsync
            // below delivers the map only after these calls.
            onCreate(null)
            onStart()
            onResume()
            // The bottom padding matches the RealSizes.d120 height of the bottom bar, so the map
            // keeps its controls and camera framing clear of the card.
            getMapAsync { googleMap ->
                googleMap.setPadding(0, 0, 0, RealSizes.d120)

                PermissionHelper.checkPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ) { granted ->
                    if (granted) {
                        googleMap.isMyLocationEnabled = true
                        // Runs only when permission is granted; lastLocation can yield null with
                        // no recent fix, and then myLatLng becomes null and the distance text
                        // stays unset.
                        LocationServices.getFusedLocationProviderClient(context)
                            ?.lastLocation
                            ?.addOnSuccessListener { location ->
                                myLatLng = if (location != null) {
                                    LatLng(location.latitude, location.longitude).also { ll ->
                                        val kilometers = SphericalUtil.computeDistanceBetween(ll, latLng) / 1000
                                        // computeDistanceBetween returns metres, so 2345 m becomes
                                        // 2.345 km and prints as "2.3" plus the unit string;
                                        // Locale.ENGLISH keeps the decimal separator a dot.
                                        textDistance.text = String.format(
                                            Locale.ENGLISH,
                                            "%.1f ${getStr("unit_km")}",
                                            kilometers,
                                        )
                                    }
                                } else null
                            }
                    }
                }

                googleMap.uiSettings.isMapToolbarEnabled = false
                // The camera and marker use the store position whatever the permission outcome, so
                // the store is shown even without the user's location.
                googleMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder().target(latLng).zoom(15f).build()
                    )
                )
                googleMap.addMarker(MarkerOptions().position(latLng))
            }
        }

        addView(
            mapView,
            LPR.createMatch().get(),
        )

        val bottomBar = RelativeLayout(context).apply {
            id = 2
            setBackgroundColor(Color.WHITE)
            elevationSafe(RealSizes.f5)
        }
        val titleView = TextView(context).apply {
            id = 3
            PaintsSessia.SetBlack(this, 16)
            maxLines = 4
            text = infoText
        }
        bottomBar.addView(
            textDistance,
            LPR.create(RealSizes.d60, LPR.WRAP)
                .right()
                .centerV()
                .marginRight(RealSizes.d12)
                .get(),
        )
        bottomBar.addView(
            titleView,
            LPR.createMW()
                .leftOf(textDistance.id)
                .centerV()
                .margins(RealSizes.d16, 0, RealSizes.d16, 0)
                .get(),
        )

        addView(
            bottomBar,
            LPR.create(RealSizes.d120)
                .bottom()
                .margins(RealSizes.d12, 0, RealSizes.d12, 0)
                .get(),
        )
        // The negative bottom margin of RealSizes.d28 shifts the button down from its
        // above-the-bar position so it overlaps the bar's top edge.
        addView(
            buttonDirection,
            LPR
                .create(RealSizes.d56, RealSizes.d56)
                .right()
                .above(bottomBar.id)
                .margins(0, 0, RealSizes.d24, -RealSizes.d28)
                .get(),
        )
    }

    private fun showOurChooser() {
        val saved = myLatLng
        if (saved != null) {
            // Apps that can handle a geo: intent
            val pm = context.packageManager ?: return
            // The placeholder geo URI lists every activity that can open geo links; the next step
            // keeps only those whose package MapType recognises.
            val detected = pm.queryIntentActivities(
                Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), 0
            ) ?: return

            // Filter to apps we know, keep their resolve info
            val knownApps = detected.filter { ri ->
                MapType.getTypeByPackageName(ri.activityInfo.packageName) != null
            }

            if (knownApps.isNotEmpty()) {
                // The labels follow the same order as knownApps, so the index chosen in the
                // selector maps straight back to the matching app; getOrNull ignores an
                // out-of-range pick.
                val labels = knownApps.map { ri ->
                    MapType.getTypeByPackageName(ri.activityInfo.packageName)?.nameStr ?: ""
                }
                labels.showSelector(
                    context,
                    getStr("screen_map_dialog_direction_title"),
                    dialogSize = DialogWidth.Medium,
                ) { pos ->
                    knownApps.getOrNull(pos)?.activityInfo?.packageName
                        ?.let { MapType.getTypeByPackageName(it) }
                        ?.let { MapType.startActivityForDirections(context, it, saved, latLng) }
                }
            } else {
                ShortcutBaseT.show(getStr("screen_map_toast_no_apps_warning"))
            }
        }
        // With no location fix there is nothing to route from, so a warning is shown instead of
        // the chooser.
        if (saved == null) ShortcutBaseT.show(getStr("screen_map_toast_no_location_warning"))
    }

    override fun onDestroyScreen() {
        super.onDestroyScreen()
        // Each lifecycle call is guarded separately, so a failure in one still lets the later
        // steps run, in the order pause, stop, destroy.
        try {
            mapView.onPause()
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
        try {
            mapView.onStop()
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
        try {
            mapView.onDestroy()
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
    }
}
