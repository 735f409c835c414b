/*
 * A BackgroundView that draws text from a StaticLayout it builds itself. A set overload given a
 * width wraps the text at that width. The overload without a width lays the text out at
 * Integer.MAX_VALUE and stores the text's desired width instead. Width and Height add the stored
 * padding to that width and to the layout height, and getLPR updates its cached LPR with both
 * sizes on every call. onDraw draws the background first, then the layout shifted by the left and
 * top padding.
 */
package com.garraria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.garraria.AppHolder;
import com.garraria.shorts.LPR;

public class TextLayout extends BackgroundView {
    boolean hasPadding = false;
    int padTop = 0;
    int padBottom = 0;
    int padLeft = 0;
    int padRight = 0;
    StaticLayout sl;
    Integer width;

    @Override
    public LPR getLPR() {
        if(lpr == null)
            lpr = LPR.create(Width(), Height()).forView(this);
        lpr.width(Width());
        lpr.height(Height());
        return lpr;
    }

    public TextLayout() {
        super(AppHolder.get());
    }

    public int Height(){
        // This only works after a set overload has built sl.
        return sl.getHeight() + padTop + padBottom;
    }

    public int Width(){
        // Example: padding 10 on every side around a text width of 100 gives 120.
        return width + padLeft + padRight;
    }

    public TextLayout(Context context) {
        super(context);
    }

    public TextLayout(Context context, CharSequence c, int width, TextPaint paint){
        this(context, c, width, paint, Layout.Alignment.ALIGN_NORMAL);
    }

    public TextLayout(Context context, CharSequence c, int width, TextPaint paint, Layout.Alignment align) {
        super(context);
        set(c, width, paint, align);
    }

    public TextLayout(Context context, CharSequence c, TextPaint paint) {
        super(context);
        set(c, paint);
    }

    public CharSequence getText() {
        if (sl != null)
            return sl.getText();
        else
            return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sl != null) {
            if (hasPadding) {
                // save and restore keep the padding translation from affecting anything drawn on
                // this canvas afterwards.
                canvas.save();
                canvas.translate(padLeft, padTop);
            }
            sl.draw(canvas);
            if (hasPadding) {
                canvas.restore();
            }
        }
    }

    public void set(CharSequence c, TextPaint paint) {
        sl = new StaticLayout(c, paint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        width = (int) Layout.getDesiredWidth(c, paint);
    }

    public void setPadding(int pad) {
        setPadding(pad, pad, pad, pad);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The values are only stored here, not passed to View's own padding. They take effect
        // through the translate in onDraw and the sums in Width and Height.
        hasPadding = true;
        padTop = top;
        padBottom = bottom;
        padLeft = left;
        padRight = right;
    }

    public void set(CharSequence c, int width, TextPaint paint) {
        this.width = width;
        sl = new StaticLayout(c, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    public void set(CharSequence c, int width, TextPaint paint, Layout.Alignment align) {
        this.width = width;
        sl = new StaticLayout(c, paint, width, align, 1, 0, false);
    }
}
