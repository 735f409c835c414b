// Stand-in for Google Play services Maps (com.google.android.gms.maps): hears that a MapView's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
