/*
 * Drawers added on the main thread join the draw list at once. Drawers added from other threads
 * wait in drawersAsync under its lock, and the next onDraw moves them into drawers. onDraw then
 * runs every draw before any drawAfter.
 */
package com.garraria.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * RelativeLayout that paints its Drawers in list order under its child views and passes touches
 * to them from the last added down, like ParentViewLayout.
 */
abstract public class ParentRelativeLayout extends RelativeLayout implements Drawer.SizeProvider {
    ArrayList<Drawer> drawers = new ArrayList<>();
    ArrayList<Drawer> drawersAsync = new ArrayList<>();

    public ParentRelativeLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; the drawers are painted there.
        setWillNotDraw(false);
    }

    /**
     * A drawer added off the main thread appears only after the next onDraw, and nothing here
     * requests one.
     */
    public void addDrawer(Drawer drawer) {
        if (Looper.getMainLooper() == Looper.myLooper())
            drawers.add(drawer);
        else synchronized (drawersAsync) {
            drawersAsync.add(drawer);
        }
    }

    /**
     * The drawer is removed from both lists, so a drawer still queued from another thread is never
     * drawn.
     */
    public void removeDrawer(Drawer drawer) {
        drawers.remove(drawer);
        synchronized (drawersAsync) {
            drawersAsync.remove(drawer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (drawersAsync) {
            // Taking index 0 each time keeps the queue order, so queued drawers follow all
            // existing ones in the order they were added.
            while (drawersAsync.size() != 0)
                drawers.add(drawersAsync.remove(0));
        }
        for (Drawer drawer : drawers)
            drawer.draw(canvas);
        // The drawAfter pass starts only once every drawer has drawn, so it paints above all of
        // them.
        for (Drawer drawer : drawers)
            drawer.drawAfter(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The walk runs from the end, so the drawer painted on top gets the touch first. The first
        // drawer that returns true consumes it, and the drawers below get nothing.
        for (int i = drawers.size() - 1; i >= 0; i--) {
            Drawer drawer = drawers.get(i);
            if (drawer.onTouchEvent(event))
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public abstract int FixHeight();

    @Override
    public abstract int FixWidth();
}
