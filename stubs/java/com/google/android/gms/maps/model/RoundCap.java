// Stand-in for Google Play services Maps (com.google.android.gms.maps): a rounded polyline end.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
