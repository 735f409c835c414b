package com.garraria.recycle;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.garraria.AppHolder;

/**
 * Smooth scroller that snaps the target's start to the start of the list plus offset, at
 * durationPerDpi milliseconds per pixel scaled by the screen density (as in
 * UIArrayRecycle.scrollToPositionWithOffsetAndDuration). A null context uses the application's.
 */
public class SnapSmoothScroller extends LinearSmoothScroller {
    private final int offset;
    private final float durationPerDpi;

    public SnapSmoothScroller(int offset, float durationPerDpi, Context context) {
        super(context != null ? context : AppHolder.get());
        this.offset = offset;
        this.durationPerDpi = durationPerDpi;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart - viewStart) + offset;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return durationPerDpi / displayMetrics.densityDpi;
    }
}
