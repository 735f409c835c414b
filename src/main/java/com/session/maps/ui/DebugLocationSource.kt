/*
 * Pushes ModuleLoader's debug location once, on activation; deactivation has nothing to release.
 */
package com.session.maps.ui

import com.google.android.gms.maps.LocationSource
import com.session.maps.ModuleLoader

internal class DebugLocationSource : LocationSource {
    override fun activate(listener: LocationSource.OnLocationChangedListener) {

        listener?.onLocationChanged(ModuleLoader.debugLocation)
    }

    override fun deactivate() {

    }
}
