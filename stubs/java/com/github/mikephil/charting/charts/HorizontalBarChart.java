// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a bar chart with horizontal bars, x running up the left side.
package com.github.mikephil.charting.charts;

import android.content.Context;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
