// Stand-in for Google Play services Maps (com.google.android.gms.maps): a camera move, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {
    final Function<GoogleMap, CameraPosition> position;

    CameraUpdate(Function<GoogleMap, CameraPosition> position) {
        this.position = position;
    }
}
