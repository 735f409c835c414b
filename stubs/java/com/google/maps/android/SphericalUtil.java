// Stand-in for the Maps SDK for Android Utility Library (com.google.maps.android): distances, offsets and
// interpolation on a sphere of the earth's mean radius.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

public final class SphericalUtil {
    static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {}

    /** In metres, along the great circle (haversine). */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        return angle(from, to) * EARTH_RADIUS;
    }

    /** The point [distance] metres from [from] toward [heading] (degrees clockwise from north). */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double d = distance / EARTH_RADIUS, h = toRadians(heading);
        double lat = toRadians(from.latitude), lng = toRadians(from.longitude);
        double lat2 = asin(sin(lat) * cos(d) + cos(lat) * sin(d) * cos(h));
        double lng2 = lng + atan2(sin(h) * sin(d) * cos(lat), cos(d) - sin(lat) * sin(lat2));
        return new LatLng(toDegrees(lat2), toDegrees(lng2));
    }

    /** The point at [fraction] of the great circle from [from] to [to] (0 [from], 1 [to]; also beyond them). */
    public static LatLng interpolate(LatLng from, LatLng to, double fraction) {
        double angle = angle(from, to);
        if (angle < 1e-9) {
            return new LatLng(from.latitude + (to.latitude - from.latitude) * fraction, from.longitude + (to.longitude - from.longitude) * fraction);
        }
        double a = sin((1 - fraction) * angle) / sin(angle), b = sin(fraction * angle) / sin(angle);
        double lat1 = toRadians(from.latitude), lng1 = toRadians(from.longitude);
        double lat2 = toRadians(to.latitude), lng2 = toRadians(to.longitude);
        double x = a * cos(lat1) * cos(lng1) + b * cos(lat2) * cos(lng2);
        double y = a * cos(lat1) * sin(lng1) + b * cos(lat2) * sin(lng2);
        double z = a * sin(lat1) + b * sin(lat2);
        return new LatLng(toDegrees(atan2(z, sqrt(x * x + y * y))), toDegrees(atan2(y, x)));
    }

    /** The central angle between two points, in radians. */
    private static double angle(LatLng from, LatLng to) {
        double lat1 = toRadians(from.latitude), lat2 = toRadians(to.latitude);
        double dLat = lat2 - lat1, dLng = toRadians(to.longitude - from.longitude);
        double h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2);
        return 2 * asin(sqrt(Math.min(1, h)));
    }
}
