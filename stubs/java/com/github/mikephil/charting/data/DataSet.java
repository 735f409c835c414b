// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a series of entries kept in x order, with its colours and value labels.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };
    protected final List<T> mEntries;
    private String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    /**
     * Defaults to 9, where the library starts at 17.
     */
    private float valueTextSize = 9f;
    private ValueFormatter valueFormatter;
    private float formLineWidth = 1f;

    public DataSet(List<T> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<T>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getEntries() { return mEntries; }
    public int getEntryCount() { return mEntries.size(); }
    public void clear() { mEntries.clear(); }

    public void addEntryOrdered(T e) {
        int i = mEntries.size();
        while (i > 0 && mEntries.get(i - 1).getX() > e.getX()) i--;
        mEntries.add(i, e);
    }

    /** Nothing is cached, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... values) {
        colors.clear();
        for (int c : values) colors.add(c);
        if (colors.isEmpty()) colors.add(Color.rgb(140, 234, 255));
    }

    public int getColor(int index) { return colors.get(index % colors.size()); }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    /** In dp. */
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public ValueFormatter getValueFormatter() { return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public float getFormLineWidth() { return formLineWidth; }
    public void setFormLineWidth(float width) { formLineWidth = width; }
}
