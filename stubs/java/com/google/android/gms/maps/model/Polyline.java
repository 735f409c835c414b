// Stand-in for Google Play services Maps (com.google.android.gms.maps): a line on the map.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.List;

/**
 * Has no setters, unlike the Maps SDK's Polyline, whose points, colour and width can change after
 * it is added.
 */
public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> polylines;
    private final View map;

    /** Made by the map's addPolyline: kept in its list of polylines and drawn by its view. */
    public Polyline(PolylineOptions options, List<Polyline> polylines, View map) {
        this.options = options;
        this.polylines = polylines;
        this.map = map;
        polylines.add(this);
        map.invalidate();
    }

    public void remove() {
        polylines.remove(this);
        map.invalidate();
    }

    public void draw(Canvas canvas, Projection projection, Paint paint) {
        Path path = new Path();
        for (LatLng point : options.points) {
            Point p = projection.toScreenLocation(point);
            if (path.isEmpty()) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(options.color);
        paint.setStrokeWidth(options.width);
        paint.setStrokeJoin(options.jointType == JointType.ROUND ? Paint.Join.ROUND : options.jointType == JointType.BEVEL ? Paint.Join.BEVEL : Paint.Join.MITER);
        paint.setStrokeCap(options.startCap instanceof RoundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
