// Stand-in for Google Play services Maps (com.google.android.gms.maps): screen points to places and back, by Web Mercator
// from the camera and the map view's size: the world is 256dp wide at zoom 0 and doubles with each zoom level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double tx, ty, scale, cx, cy;
    private final int left, top, right, bottom;

    /** The camera's target is at the centre of the view less its padding (left, top, right, bottom). */
    Projection(CameraPosition camera, float density, int width, int height, int[] padding) {
        tx = x(camera.target.longitude);
        ty = y(camera.target.latitude);
        scale = scale(density, camera.zoom);
        left = padding[0];
        top = padding[1];
        right = width - padding[2];
        bottom = height - padding[3];
        cx = (left + right) / 2.0;
        cy = (top + bottom) / 2.0;
    }

    public Point toScreenLocation(LatLng point) {
        double dx = x(point.longitude) - tx;
        // the nearer of the world's copies, as the map repeats it east and west
        dx -= Math.floor(dx + 0.5);
        return new Point((int) Math.round(cx + dx * scale), (int) Math.round(cy + (y(point.latitude) - ty) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double y = Math.max(0, Math.min(1, ty + (point.y - cy) / scale));
        return new LatLng(lat(y), lng(tx + (point.x - cx) / scale));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(left, bottom));
        LatLng farRight = fromScreenLocation(new Point(right, top));
        return new VisibleRegion(nearLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** Pixels per world width. */
    static double scale(float density, float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** A longitude as a share of the world's width from its west edge (0 to 1). */
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    /** A latitude as a share of the world's height from its north edge (0 to 1). */
    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
