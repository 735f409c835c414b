// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a chart with an x axis and a value axis; lays out the content
// area, draws axes and labels, and shows the marker at the entry nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis();
    /**
     * Kept but never drawn here; MPAndroidChart draws the right axis too, and it is enabled by
     * default.
     */
    protected final YAxis mAxisRight = new YAxis();
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    private boolean scaleXEnabled = true, scaleYEnabled = true;
    private float visibleXRangeMinimum;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public boolean isScaleXEnabled() { return scaleXEnabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public boolean isScaleYEnabled() { return scaleYEnabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    /** The smallest x span shown. */
    public void setVisibleXRangeMinimum(float range) { visibleXRangeMinimum = range; }

    /** There is no zoom here: the whole data is always shown. */
    public void fitScreen() {
        invalidate();
    }

    protected boolean isHorizontal() {
        return false;
    }

    /** Room at both x ends, in x units (half a bar for bar charts). */
    protected float getXPadding() {
        return 0f;
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getEntryCount() == 0) {
            drawNoData(canvas);
            return;
        }
        boolean horizontal = isHorizontal();
        float d = mDensity;
        float[] b = mData.getBounds();
        float xMin = b[0] - getXPadding(), xMax = b[1] + getXPadding();
        if (xMax - xMin < visibleXRangeMinimum) {
            float c = (xMin + xMax) / 2;
            xMin = c - visibleXRangeMinimum / 2;
            xMax = c + visibleXRangeMinimum / 2;
        }
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float yMin = mAxisLeft.hasAxisMinimum() ? mAxisLeft.getAxisMinimum() : Math.min(0f, b[2]);
        float yMax = Math.max(b[3], yMin);
        // The top gets 5% of the span here, while MPAndroidChart's default top space on a y axis
        // is 10%.
        yMax = yMax > yMin ? yMax + (yMax - yMin) * 0.05f : yMin + 1;

        Paint p = mPaint;
        p.setTextSize(mAxisLeft.getTextSize() * d);
        float[] yValues = mAxisLeft.getLabelValues(yMin, yMax);
        float yLabelWidth = 0;
        for (float v : yValues) yLabelWidth = Math.max(yLabelWidth, p.measureText(mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft)));
        float yLabelHeight = p.getFontSpacing();
        float xTextSize = mXAxis.getTextSize() * d;
        float left = getExtraLeftOffset() * d + 4 * d, right = getExtraRightOffset() * d + 4 * d;
        float top = 8 * d, bottom = getExtraBottomOffset() * d + 4 * d;
        if (horizontal) {
            p.setTextSize(xTextSize);
            float xLabelWidth = 0;
            for (float v : mXAxis.getLabelValues(xMin, xMax)) xLabelWidth = Math.max(xLabelWidth, p.measureText(mXAxis.getValueFormatter().getAxisLabel(v, mXAxis)));
            if (mXAxis.isEnabled()) left += xLabelWidth + 4 * d;
            if (mAxisLeft.isEnabled()) bottom += yLabelHeight + 4 * d;
        } else {
            if (mAxisLeft.isEnabled()) left += yLabelWidth + 4 * d;
            if (mXAxis.isEnabled()) bottom += 2.5f * xTextSize + 4 * d;
        }
        RectF r = mViewPortHandler.getContentRect();
        r.set(left, top, Math.max(left + 1, getWidth() - right), Math.max(top + 1, getHeight() - bottom));
        mLeftAxisTransformer.prepareMatrixValuePx(xMin, xMax, yMin, yMax, horizontal);

        // value axis: grid lines and labels
        p.setTextSize(mAxisLeft.getTextSize() * d);
        for (float v : yValues) {
            MPPointF at = mLeftAxisTransformer.getPixelForValues(xMin, v);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                p.setColor(mAxisLeft.getAxisLineColor());
                p.setAlpha(80);
                if (horizontal) canvas.drawLine(at.x, r.top, at.x, r.bottom, p);
                else canvas.drawLine(r.left, at.y, r.right, at.y, p);
            }
            if (!mAxisLeft.isEnabled()) continue;
            p.setColor(mAxisLeft.getTextColor());
            String label = mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft);
            if (horizontal) {
                p.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, at.x, r.bottom + 4 * d - p.ascent(), p);
            } else {
                p.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, r.left - 4 * d, at.y - (p.ascent() + p.descent()) / 2, p);
            }
        }
        p.setTextAlign(Paint.Align.LEFT);
        p.setStrokeWidth(d);
        if (mAxisLeft.isEnabled()) {
            p.setColor(mAxisLeft.getAxisLineColor());
            if (horizontal) canvas.drawLine(r.left, r.bottom, r.right, r.bottom, p);
            else canvas.drawLine(r.left, r.top, r.left, r.bottom, p);
        }
        if (mXAxis.isEnabled()) {
            p.setColor(mXAxis.getAxisLineColor());
            if (horizontal) canvas.drawLine(r.left, r.top, r.left, r.bottom, p);
            else canvas.drawLine(r.left, r.bottom, r.right, r.bottom, p);
            mXAxisRenderer.renderAxisLabels(canvas, horizontal);
        }

        drawData(canvas);

        MarkerView marker = getMarker();
        if (marker != null && mHighlightedEntry != null) {
            MPPointF at = mLeftAxisTransformer.getPixelForValues(mHighlightedEntry.getX(), mHighlightedEntry.getY());
            marker.refreshContent(mHighlightedEntry, mHighlight);
            marker.draw(canvas, at.x, at.y);
        }
    }

    /** The entry's value label, centred at (x, y). */
    protected void drawValue(Canvas canvas, DataSet<?> set, Entry e, float x, float y) {
        mPaint.setTextSize(set.getValueTextSize() * mDensity);
        // Value labels take the left axis's text colour here; MPAndroidChart colours them with the
        // data set's value text colour.
        mPaint.setColor(mAxisLeft.getTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), x, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** A tap picks the entry nearest to it along the x axis, and the marker shows it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || getMarker() == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float best = Float.MAX_VALUE;
            mHighlightedEntry = null;
            mHighlight = null;
            List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getEntries()) {
                    MPPointF at = mLeftAxisTransformer.getPixelForValues(e.getX(), e.getY());
                    float dist = isHorizontal() ? Math.abs(at.y - event.getY()) : Math.abs(at.x - event.getX());
                    if (dist < best) {
                        best = dist;
                        mHighlightedEntry = e;
                        mHighlight = new Highlight(e.getX(), e.getY(), i);
                    }
                }
            }
            invalidate();
        }
        return true;
    }
}
