// Stand-in for Google Play services Maps (com.google.android.gms.maps): the map's controls. The map here shows no
// toolbar or buttons and takes no gestures; the settings are kept only.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) {}
    public void setRotateGesturesEnabled(boolean enabled) {}
    public void setMyLocationButtonEnabled(boolean enabled) {}
}
