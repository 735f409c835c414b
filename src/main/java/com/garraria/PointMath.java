/*
 * Plain 2D helpers: the midpoint of two points, and x and y offsets at distance r and an angle in
 * degrees.
 */
package com.garraria;

import android.graphics.PointF;

public class PointMath {

    public static PointF getCenter(PointF A, PointF B) {
        return new PointF((A.x + B.x) / 2, (A.y + B.y) / 2);
    }

    public static float getX(float angle, float r) {
        return Double.valueOf(r * Math.cos(Math.toRadians(angle))).floatValue();
    }

    public static float getY(float angle, float r) {
        return Double.valueOf(r * Math.sin(Math.toRadians(angle))).floatValue();
    }
}
