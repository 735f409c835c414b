// Stand-in for Google Play services Maps (com.google.android.gms.maps): a polyline's end.
package com.google.android.gms.maps.model;

public class Cap {
}
