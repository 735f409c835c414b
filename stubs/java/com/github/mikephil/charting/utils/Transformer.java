// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): maps data values to pixels in the content area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin, xMax = 1, yMin, yMax = 1;
    private boolean horizontal;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** The value ranges shown; horizontal charts run x up the left side and y to the right. */
    public void prepareMatrixValuePx(float xMin, float xMax, float yMin, float yMax, boolean horizontal) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        this.horizontal = horizontal;
    }

    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }

    public MPPointF getPixelForValues(float x, float y) {
        RectF c = viewPortHandler.getContentRect();
        float fx = (x - xMin) / (xMax - xMin), fy = (y - yMin) / (yMax - yMin);
        return horizontal
                ? new MPPointF(c.left + fy * c.width(), c.bottom - fx * c.height())
                : new MPPointF(c.left + fx * c.width(), c.bottom - fy * c.height());
    }
}
