// Stand-in for Google Play services Maps (com.google.android.gms.maps): camera moves to a position or to fit a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition camera) {
        return new CameraUpdate(map -> camera);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(target, zoom));
    }

    /** The box fits the map's view, less its padding and [padding] on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> fit(bounds, map.width(), map.height(), padding, map.density()));
    }

    /** The box fits a view of width by height pixels. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> fit(bounds, width, height, padding, map.density()));
    }

    /** The box's centre (on the projection) at the largest zoom that shows all of it. */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
        double scale = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
        float zoom = (float) (Math.log(scale / Projection.scale(density, 0)) / Math.log(2));
        return new CameraPosition(new LatLng(Projection.lat((north + south) / 2), Projection.lng((west + east) / 2)), zoom);
    }
}
