// Stand-in for Google Play services Maps (com.google.android.gms.maps): what a new polyline shows.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xFF000000;
    float width = 10f;
    int jointType = JointType.DEFAULT;
    Cap startCap;

    /** Lines are drawn straight on the projection here, geodesic or not. */
    public PolylineOptions geodesic(boolean geodesic) { return this; }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions jointType(int jointType) {
        this.jointType = jointType;
        return this;
    }

    public PolylineOptions startCap(Cap cap) {
        startCap = cap;
        return this;
    }

    /** The line's ends are drawn alike, as its start cap says. */
    public PolylineOptions endCap(Cap cap) { return this; }

    /** Polylines take no taps here. */
    public PolylineOptions clickable(boolean clickable) { return this; }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }
}
