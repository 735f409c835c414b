/*
 * Set and Clear store or drop the bitmap and crop mode, then ask the parent to repaint. Later,
 * draw reads those fields, insets the bound by the padding and passes the painting to
 * ImageDrawer2.DrawImage. Because redraw checks the thread, Set and Clear can be called from any
 * thread.
 */
package com.garraria.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.garraria.ImageDrawer2;
import com.garraria.ui.ImageTarget;

/**
 * Drawer that paints a loaded bitmap over its bound, cropped to fill it or fitted inside it. It is
 * an ImageTarget, so ImageLoader can load into it.
 */
public class ImageDrawer extends Drawer implements ImageTarget {
    protected Bitmap bitmap;
    protected boolean isCrop = true;
    private Object tag;
    /**
     * This Rect is reused by every draw call, so painting allocates no new Rect.
     */
    private final Rect rectDst = new Rect();

    public ImageDrawer(View parent) {
        super(parent);
    }

    @Override
    public void Set(Bitmap bitmap, boolean isCrop) {
        this.bitmap = bitmap;
        this.isCrop = isCrop;
        redraw();
    }

    @Override
    public void onAsyncSet(Bitmap bitmap) {
    }

    /**
     * Drops the bitmap without recycling it.
     */
    @Override
    public void Clear() {
        bitmap = null;
        redraw();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Integer getContainerWidth() {
        // This is the full bound width, truncated to whole pixels; draw subtracts the padding, but
        // this does not.
        return (int) getBound().width();
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isVisible || bitmap == null)
            return;
        RectF bound = getBound();
        // Each edge is truncated before the padding is added: a bound left of 10.7 with padLeft 4
        // gives a left of 14.
        rectDst.set((int) bound.left + padLeft, (int) bound.top + padTop,
                (int) bound.right - padRight, (int) bound.bottom - padBottom);
        ImageDrawer2.DrawImage(canvas, bitmap, rectDst, isCrop, true, alpha, false);
    }

    /**
     * invalidate must run on the main thread; from other threads, postInvalidate queues the
     * repaint there.
     */
    private void redraw() {
        if (Looper.getMainLooper() == Looper.myLooper())
            parent.invalidate();
        else
            parent.postInvalidate();
    }
}
