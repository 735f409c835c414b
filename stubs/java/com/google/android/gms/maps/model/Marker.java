// Stand-in for Google Play services Maps (com.google.android.gms.maps): a marker on the map, its image's bottom centre on its point.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final View map;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private Object tag;

    /** Made by the map's addMarker: kept in its list of markers and drawn by its view. */
    public Marker(MarkerOptions options, List<Marker> markers, View map) {
        this.markers = markers;
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
        markers.add(this);
        map.invalidate();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.invalidate();
    }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public void remove() {
        markers.remove(this);
        map.invalidate();
    }

    /** Where the image lies when the marker's point is at p; without an image, a dot of 16dp. */
    public Rect bounds(Point p) {
        int w, h;
        if (icon != null) {
            w = icon.bitmap.getWidth();
            h = icon.bitmap.getHeight();
        } else {
            w = h = Math.round(16 * map.getResources().getDisplayMetrics().density);
        }
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    public void draw(Canvas canvas, Point p, Paint paint) {
        Rect r = bounds(p);
        if (icon != null) {
            canvas.drawBitmap(icon.bitmap, null, r, paint);
        } else {
            paint.setColor(Color.rgb(234, 67, 53));
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, paint);
        }
    }
}
