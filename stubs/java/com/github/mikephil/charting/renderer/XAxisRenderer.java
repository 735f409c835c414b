// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): draws the x axis labels (and grid lines), below the content or, on a horizontal chart, to its left.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }

    /**
     * Unlike the library's one-argument method, this also draws the grid lines, in the axis line
     * colour at alpha 80, and takes the orientation as an argument; the axis position is ignored,
     * so labels always sit below the content or, when horizontal, to its left.
     */
    public void renderAxisLabels(Canvas c, boolean horizontal) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize() * density);
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        RectF r = mViewPortHandler.getContentRect();
        MPPointF anchor = horizontal ? new MPPointF(1f, 0.5f) : new MPPointF(0.5f, 0f);
        for (float v : mXAxis.getLabelValues(mTrans.getXMin(), mTrans.getXMax())) {
            MPPointF p = mTrans.getPixelForValues(v, mTrans.getYMin());
            if (mXAxis.isDrawGridLinesEnabled()) {
                mAxisLabelPaint.setColor(mXAxis.getAxisLineColor());
                mAxisLabelPaint.setAlpha(80);
                if (horizontal) c.drawLine(r.left, p.y, r.right, p.y, mAxisLabelPaint);
                else c.drawLine(p.x, r.top, p.x, r.bottom, mAxisLabelPaint);
                mAxisLabelPaint.setColor(mXAxis.getTextColor());
            }
            String label = mXAxis.getValueFormatter().getAxisLabel(v, mXAxis);
            if (horizontal) drawLabel(c, label, r.left - 4 * density, p.y, anchor, mXAxis.getLabelRotationAngle());
            else drawLabel(c, label, p.x, r.bottom + 4 * density, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    /** Draws the label so that the anchor point (fractions of its width and height) lies at (x, y). */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float width = mAxisLabelPaint.measureText(formattedLabel);
        int saved = c.save();
        c.rotate(angleDegrees, x, y);
        c.drawText(formattedLabel, x - anchor.x * width, y - anchor.y * (fm.descent - fm.ascent) - fm.ascent, mAxisLabelPaint);
        c.restoreToCount(saved);
    }
}
