/*
 * Ties a Google API client with the location services API to the host activity's lifecycle: it is
 * built on create, connected on start and disconnected on stop. Once the client connects and fine
 * or coarse location permission is granted, it asks the fused location provider whether location
 * is available and stores the answer in a flag shared by all instances. It also reads the last
 * known location, and when none is cached it requests balanced-power updates on the main looper.
 * The update callback removes itself once the first result arrives.
 */
package com.session.maps

import android.Manifest
import android.os.Bundle
import android.os.Looper
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity

@Keep
class ComponentActivityMap(baseActivity: BaseActivity): IComponentActivity(baseActivity), GoogleApiClient.ConnectionCallbacks {
    companion object{
        /**
         * Shared by every instance and set by the most recently completed availability check; it
         * is false when that task failed or returned no result.
         */
        var isLocationAvailable: Boolean = false
    }

    /**
     * Assigned in onCreateActivity, so the start and stop callbacks must run after it or accessing
     * the lateinit property throws.
     */
    private lateinit var api: GoogleApiClient

    override fun onCreateActivity() {
        api =
            GoogleApiClient.Builder(this.baseActivity).addConnectionCallbacks(this)
                    .addApi(LocationServices.API).build()
    }

    override fun onStartActivity() {
        api.connect()
    }

    override fun onStopActivity() {
        // Skips the disconnect when the client is neither connected nor connecting.
        if (api.isConnected || api.isConnecting) {
            api.disconnect()
        }
    }

    override fun onConnected(bundle: Bundle?) {
        val locationRequest: LocationRequest =
            LocationRequest()
        // Values are in milliseconds: 120000 asks for an update every two minutes, and
        // fastestInterval 30000 allows at most one delivery every 30 seconds.
        locationRequest.interval = 120000
        locationRequest.run {
            fastestInterval = 30000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            // A result of 0 is PackageManager.PERMISSION_GRANTED; either permission is enough, and
            // without both nothing is requested.
            if (ContextCompat.checkSelfPermission(
                    this@ComponentActivityMap.baseActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == 0 || ContextCompat.checkSelfPermission(
                    this@ComponentActivityMap.baseActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == 0
            ) {
                val fusedLocationProviderClient: FusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(this@ComponentActivityMap.baseActivity)
                // The task completes asynchronously, so the flag may change after this method has
                // returned.
                fusedLocationProviderClient.locationAvailability.addOnCompleteListener { task ->
                    ComponentActivityMap.isLocationAvailable =
                        task.isSuccessful && (task.result as LocationAvailability?)?.isLocationAvailable == true
                }
                fusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
                    // No cached location: request updates until the first result arrives
                    if (location == null) {
                        fusedLocationProviderClient.requestLocationUpdates(
                            locationRequest, object : LocationCallback() {
                                override fun onLocationResult(locationResult: LocationResult) {

                                    if (locationResult != null) {
                                        // Unregisters this same callback after the first delivered
                                        // result, so the updates stop after one fix.
                                        fusedLocationProviderClient.removeLocationUpdates(
                                            this
                                        )
                                    }
                                }
                            }, Looper.getMainLooper()
                        )
                    }
                }
            }
        }
    }

    override fun onConnectionSuspended(cause: Int) {
    }

}
