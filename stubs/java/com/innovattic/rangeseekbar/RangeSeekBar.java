// Stand-in for a range seek bar library (com.innovattic.rangeseekbar): a track with two thumbs for a min..max range of whole values.
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public interface SeekBarChangeListener {
        void onStartedSeeking();

        void onStoppedSeeking();

        void onValueChanged(int minThumbValue, int maxThumbValue);
    }

    private int min = 0, max = 100, minValue = 0, maxValue = 100;
    private int trackColor, trackSelectedColor, trackThickness;
    private Drawable minThumb, maxThumb;
    private SeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int sidePadding;
    private int dragged = -1;

    /**
     * Only a code constructor exists here, so this view cannot be declared in a layout with
     * attributes, as the library's can.
     */
    public RangeSeekBar(Context context) {
        super(context);
        sidePadding = Math.round(16 * getResources().getDisplayMetrics().density);
        trackThickness = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public void setMin(int min) { this.min = min; minValue = Math.max(minValue, min); invalidate(); }
    public void setMax(int max) { this.max = max; maxValue = Math.min(maxValue, max); invalidate(); }
    public void setTrackColor(int color) { trackColor = color; invalidate(); }
    public void setTrackSelectedColor(int color) { trackSelectedColor = color; invalidate(); }
    public void setTrackThickness(int thickness) { trackThickness = thickness; invalidate(); }
    public void setMinThumbDrawable(Drawable d) { minThumb = d; invalidate(); }
    public void setMaxThumbDrawable(Drawable d) { maxThumb = d; invalidate(); }
    public void setSeekBarChangeListener(SeekBarChangeListener listener) { this.listener = listener; }
    public int getSidePadding() { return sidePadding; }
    public int getMinThumbValue() { return minValue; }
    public int getMaxThumbValue() { return maxValue; }

    public void setMinThumbValue(int value) {
        minValue = Math.max(min, Math.min(value, maxValue));
        invalidate();
    }

    public void setMaxThumbValue(int value) {
        maxValue = Math.min(max, Math.max(value, minValue));
        invalidate();
    }

    private float xOf(int value) {
        float track = getWidth() - 2f * sidePadding;
        return sidePadding + (max == min ? 0 : track * (value - min) / (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(trackThickness);
        paint.setColor(trackColor);
        canvas.drawLine(sidePadding, cy, getWidth() - sidePadding, cy, paint);
        paint.setColor(trackSelectedColor);
        canvas.drawLine(xOf(minValue), cy, xOf(maxValue), cy, paint);
        drawThumb(canvas, minThumb, xOf(minValue), cy);
        drawThumb(canvas, maxThumb, xOf(maxValue), cy);
    }

    private void drawThumb(Canvas canvas, Drawable thumb, float cx, float cy) {
        if (thumb == null) return;
        int w = thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() : 2 * sidePadding;
        int h = thumb.getIntrinsicHeight() > 0 ? thumb.getIntrinsicHeight() : 2 * sidePadding;
        thumb.setBounds(Math.round(cx - w / 2f), Math.round(cy - h / 2f), Math.round(cx + w / 2f), Math.round(cy + h / 2f));
        thumb.draw(canvas);
    }

    /** A drag moves the nearer thumb; the thumbs never cross. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(x - xOf(minValue)) <= Math.abs(x - xOf(maxValue)) ? 0 : 1;
                if (minValue == maxValue) dragged = x < xOf(minValue) ? 0 : 1;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartedSeeking();
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) return false;
                float track = getWidth() - 2f * sidePadding;
                int value = min + Math.round((x - sidePadding) / track * (max - min));
                if (dragged == 0) setMinThumbValue(value); else setMaxThumbValue(value);
                if (listener != null) listener.onValueChanged(minValue, maxValue);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged >= 0 && listener != null) listener.onStoppedSeeking();
                dragged = -1;
                return true;
        }
        return true;
    }
}
