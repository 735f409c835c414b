// Stand-in for Google Play services Maps (com.google.android.gms.maps): a new MapView's options. The map here takes no
// gestures and has one type, so they change nothing.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) { return this; }
    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) { return this; }
    public GoogleMapOptions mapType(int mapType) { return this; }
}
