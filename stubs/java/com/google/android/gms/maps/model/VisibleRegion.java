// Stand-in for Google Play services Maps (com.google.android.gms.maps): the part of the map on screen.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    /** The bottom left and top right corners. */
    public final LatLng nearLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng farRight, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }
}
