/*
 * A plain View whose onDraw fills the canvas with a stored colour, first running the normal View
 * drawing once a drawable has been set through setDrawable. setBackgroundColor treats a colour
 * with zero alpha as no colour, so nothing is filled. getLPR creates and caches one LPR for this
 * view, and the overload taking a ViewGroup also passes that group to it as the parent.
 */
package com.garraria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garraria.shorts.LPR;

public class BackgroundView extends View {
    LPR lpr;
    public LPR getLPR() {
        if(lpr == null)
            lpr = LPR.create().forView(this);
        return lpr;
    }

    public BackgroundView(Context context) {
        super(context);
        // Without this the view may be marked as not drawing, and onDraw, which holds the colour
        // fill, would be skipped.
        setWillNotDraw(false);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    private Integer color = 0xFFFFFF;
    boolean hasSuperDraw = false;

    @Override
    protected void onDraw(Canvas canvas) {
        if(hasSuperDraw)
            super.onDraw(canvas);

        if(color!=null){
            canvas.drawColor(color);
        }
    }

    @Override
    public void setBackgroundColor(int color){
        if(Color.alpha(color)==0)
            this.color = null;
        else
            this.color = color;
        invalidate();
    }

    public void setDrawable(Drawable drawable){
        hasSuperDraw = true;
        setBackgroundDrawable(drawable);
    }

    public LPR getLPR(ViewGroup relativeLayout) {
        return getLPR().parent(relativeLayout);
    }
}
