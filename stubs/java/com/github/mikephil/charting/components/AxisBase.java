// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): an axis's settings and the values it labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.DKGRAY;
    private int axisLineColor = Color.GRAY;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private Float axisMinimum;
    private ValueFormatter valueFormatter;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    /** In dp. */
    public float getTextSize() { return textSize; }
    public void setTextSize(float size) { textSize = size; }
    public int getTextColor() { return textColor; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = count; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; granularityEnabled = true; }
    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    /**
     * Unset, this gives 0, where the library gives the minimum worked out from the data.
     */
    public float getAxisMinimum() { return axisMinimum != null ? axisMinimum : 0f; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public boolean hasAxisMinimum() { return axisMinimum != null; }
    public ValueFormatter getValueFormatter() { return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    /** The values to label from min to max: about labelCount of them, on whole steps of the granularity when that is on. */
    public float[] getLabelValues(float min, float max) {
        float range = max - min;
        if (!(range > 0) || labelCount <= 0) return new float[0];
        double raw = range / labelCount;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag;
        // Steps are 1, 2, 5 or 10 times a power of ten, unlike the library's axis renderer, which
        // also allows 3 and 4; for 0 to 10 with 6 labels, raw 1.67 rounds to 2, giving 0, 2, 4, 6,
        // 8, 10.
        double step = (n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * mag;
        if (granularityEnabled && granularity > 0) step = Math.ceil(step / granularity - 1e-6) * granularity;
        double first = Math.ceil(min / step - 1e-6) * step;
        int count = Math.max(0, Math.min(200, (int) Math.floor((max - first) / step + 1e-6) + 1));
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = (float) (first + i * step);
        return values;
    }
}
