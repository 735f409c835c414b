/*
 * ParentViewLayout is a View that hosts Drawers. It draws them in insertion order and offers
 * touches to them in reverse order. A drawer added off the main thread waits in drawersAsync and
 * is moved into drawers under that list's lock at the next onDraw. runAsyncSet queues the view for
 * a background task that calls asyncSet and then postInvalidate. The queue and the running flag
 * are static, so every instance shares them. Subclasses supply their size through FixWidth and
 * FixHeight.
 */
package com.garraria.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garraria.ThreadTransanction;

import java.util.ArrayList;

abstract public class ParentViewLayout extends View implements Drawer.SizeProvider {
    ArrayList<Drawer> drawers = new ArrayList<>();
    /**
     * Guarded by its own monitor. drawers is touched only from main-thread paths.
     */
    ArrayList<Drawer> drawersAsync = new ArrayList<>();
    private Integer color;


    public ParentViewLayout(Context context) {
        super(context);
    }

    static ArrayList<ParentViewLayout> listParents = new ArrayList<>();
    /**
     * Shared by all instances. runAsyncSet schedules the task only while this is false.
     */
    static boolean isRun = false;

    static ThreadTransanction.TaskCallback<Object> runnable = new ThreadTransanction.TaskCallback<Object>() {
        @Override
        public Object run() {
            // After draining the queue, the task sleeps 100 ms and checks again, so views queued
            // during the pause are handled in the same run.
            while (listParents.size() != 0) {
                while (listParents.size() != 0) {
                    ParentViewLayout parentViewLayout = listParents.remove(0);
                    // An exception from one view is printed and the remaining views are still
                    // processed.
                    try {
                        parentViewLayout.asyncSet();
                        parentViewLayout.postInvalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (Exception ee) {
                }
            }
            return 1;
        }

        @Override
        public void result(ThreadTransanction.ThreadStatus ts, Object param) {
            // Reschedules when views were queued after the loop ended. Otherwise it clears isRun
            // so the next runAsyncSet starts a new task.
            if (listParents.size() != 0) {
                ThreadTransanction.execute("async set ParentViewLayout repeat", this);
                return;
            } else
                isRun = false;
        }
    };

    public void addDrawer(Drawer drawer) {
        if (Looper.getMainLooper() == Looper.myLooper())
            drawers.add(drawer);
        else synchronized (drawersAsync) {
            drawersAsync.add(drawer);
        }
    }

    /**
     * A subclass hook that runs on the background task's thread. The default does nothing.
     */
    protected void asyncSet() {

    }

    protected void dispatchDrawBackground(Canvas canvas) {
        if (color != null)
            canvas.drawColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dispatchDrawBackground(canvas);
        // Pending drawers are moved under the lock before iterating, so the loop below sees a list
        // no other thread changes.
        synchronized (drawersAsync) {
            while (drawersAsync.size() != 0)
                drawers.add(drawersAsync.remove(0));
        }
        // Every draw runs before any drawAfter, so drawAfter output lands over all drawers.
        for (Drawer drawer : drawers)
            drawer.draw(canvas);
        for (Drawer drawer : drawers)
            drawer.drawAfter(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The last-added drawer, which is painted on top, gets the event first. The first drawer
        // to return true ends dispatch.
        for (int i = drawers.size() - 1; i >= 0; i--) {
            Drawer drawer = drawers.get(i);
            if (drawer.onTouchEvent(event))
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void removeDrawer(Drawer drawer) {
        // Removes only from drawers. A drawer still waiting in drawersAsync stays there.
        drawers.remove(drawer);
    }

    public final void runAsyncSet() {
        listParents.add(this);
        if (!isRun) {
            isRun = true;
            ThreadTransanction.execute("async set ParentViewLayout repeat", runnable);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stored here rather than set as the View background. onDraw paints it through
        // dispatchDrawBackground.
        this.color = color;
        if (Looper.getMainLooper() == Looper.myLooper())
            invalidate();
    }

    @Override
    public abstract int FixHeight();

    @Override
    public abstract int FixWidth();
}
