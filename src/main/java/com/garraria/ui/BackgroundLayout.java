/*
 * A RelativeLayout that can paint a solid colour beneath its children. setBackgroundColor stores
 * the colour and invalidates, and dispatchDraw fills the canvas with it before the children draw.
 * getLPR creates an LPR with forView(this) on its first call and returns that same instance on
 * later calls.
 */
package com.garraria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.garraria.shorts.LPR;

public class BackgroundLayout extends RelativeLayout {
    LPR lpr;

    public BackgroundLayout(Context context) {
        super(context);
    }

    boolean hasSuperDraw = false;
    private Integer color;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The fill must come before super.dispatchDraw so the children are painted over the
        // colour, not under it.
        dispatchDrawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    protected void dispatchDrawBackground(Canvas canvas){
        if(color!=null){
            canvas.drawColor(color);
        }
    }

    public LPR getLPR() {
        if(lpr == null)
            lpr = LPR.create().forView(this);
        return lpr;
    }

    @Override
    public void setBackgroundColor(int color){
        this.color = color;
        invalidate();
    }

    public void setDrawable(Drawable drawable){
        hasSuperDraw = true;
        setBackgroundDrawable(drawable);
    }
}
