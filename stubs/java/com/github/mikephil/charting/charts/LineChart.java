// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a line chart (straight or smoothed), with optional fill and circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Draws each non-empty set as a straight or horizontally smoothed path, then its circles and
 * values, always through the left-axis transformer, where the library picks the transformer by
 * each set's axis dependency.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            Path path = new Path();
            MPPointF first = null, prev = null;
            for (Entry e : set.getEntries()) {
                MPPointF at = mLeftAxisTransformer.getPixelForValues(e.getX(), e.getY());
                if (prev == null) {
                    path.moveTo(at.x, at.y);
                    first = at;
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float mx = (prev.x + at.x) / 2;
                    path.cubicTo(mx, prev.y, mx, at.y, at.x, at.y);
                } else {
                    path.lineTo(at.x, at.y);
                }
                prev = at;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                // The fill closes down to the content area's bottom and takes the set's first line
                // colour, where the library fills to its fill formatter's line in a separate fill
                // colour.
                fill.lineTo(prev.x, r.bottom);
                fill.lineTo(first.x, r.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int saved = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                    drawable.draw(canvas);
                    canvas.restoreToCount(saved);
                } else {
                    mPaint.setColor(set.getColor(0));
                    mPaint.setAlpha(85);
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                MPPointF at = mLeftAxisTransformer.getPixelForValues(e.getX(), e.getY());
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(at.x, at.y, set.getCircleRadius() * mDensity, mPaint);
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(at.x, at.y, set.getCircleRadius() * mDensity / 2, mPaint);
                }
                if (set.isDrawValuesEnabled()) drawValue(canvas, set, e, at.x, at.y - set.getValueTextSize() * mDensity);
            }
        }
    }
}
