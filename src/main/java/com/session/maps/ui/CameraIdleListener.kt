/*
 * Runs when the map settles after a camera move. It first copies the camera zoom into the cluster
 * renderer if the two differ. Then, once the screen is initialized and a search shell exists, it
 * reloads the markers.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap
import com.session.core.ui.shell.nav.searchNavShell

internal class CameraIdleListener(private val near: UIScreenMapsMarketsNear,
                                 private val map: GoogleMap) : GoogleMap.OnCameraIdleListener {

    override fun onCameraIdle() {
        near.clusterManager.renderer.also { r ->
            if (r.currentZoom != map.cameraPosition.zoom) {
                r.currentZoom = map.cameraPosition.zoom
            }
        }

        if (near.isInitialized) {
            val navShell = near.searchNavShell()
            if (navShell != null) {
                // Skip reloading markers while the help overlay is shown
                if (!navShell.hasHelpOverlay()) {
                    // The flag passed to update is true when a region has already been requested.
                    near.update(near.lastRequestedRegion != null)
                }
            }
        }
    }
}
