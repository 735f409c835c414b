// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a bar chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    /** Bars always fit here: the x range always holds whole bars. */
    public boolean isFitBars() { return fitBars; }
    public void setFitBars(boolean enabled) { fitBars = enabled; }

    /**
     * Half a bar of x padding is added whatever setFitBars says; MPAndroidChart adds it only when
     * fitBars is on.
     */
    @Override
    protected float getXPadding() {
        return mData != null ? mData.getBarWidth() / 2 : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        float base = Math.max(0f, mLeftAxisTransformer.getYMin());
        boolean horizontal = isHorizontal();
        for (BarDataSet set : mData.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                MPPointF a = mLeftAxisTransformer.getPixelForValues(e.getX() - half, base);
                MPPointF b = mLeftAxisTransformer.getPixelForValues(e.getX() + half, e.getY());
                RectF bar = new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(bar, mPaint);
                if (!set.isDrawValuesEnabled()) continue;
                float gap = set.getValueTextSize() * mDensity;
                if (horizontal) drawValue(canvas, set, e, bar.right + gap, bar.centerY());
                else drawValue(canvas, set, e, bar.centerX(), bar.top - gap / 2 - 2 * mDensity);
            }
        }
    }
}
