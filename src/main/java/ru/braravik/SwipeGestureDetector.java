/*
 * Turns raw touch events into gesture types and hands each to one registered callback. Callers
 * feed every MotionEvent to onTouchEvent, whose platform GestureDetector calls back into the
 * listener methods here. Each forwards a GestureType and two floats through sendOutput. The floats
 * mean positions for taps and down, scroll distances for moves, and zeros otherwise.
 */
package ru.braravik;

import android.view.GestureDetector;
import android.view.MotionEvent;

@SuppressWarnings("ALL")
public class SwipeGestureDetector implements GestureDetector.OnGestureListener {

    private String parentName;
    private GestureCallback mListener;
    private GestureDetector mGestureDetector;

    public SwipeGestureDetector(String name, GestureCallback listener) {
        parentName = name;
        setListener(listener);
    }

    /**
     * Returns false when no listener is set, so the detector treats the event as not consumed.
     */
    private boolean sendOutput(GestureType ev, float dx, float dy){
        if(mListener != null) return mListener.onGesture(ev, dx, dy);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return sendOutput(GestureType.POINTER_DOWN, e.getX(), e.getY());
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return sendOutput(GestureType.SINGLETAP, e.getX(), e.getY());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Passes the distance scrolled since the previous scroll event, not a position.
        return sendOutput(GestureType.MOVE, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        sendOutput(GestureType.LONGCLICK, 0, 0);
    }

    /**
     * Horizontal tests run first, so a fling that passes both a horizontal and a vertical test
     * reports left or right. Example: start (300,500), end (100,480), velocityX -800 gives 200 px
     * > 20, 20 px vertical drift ≤ 250, |velocity| > 100, so SWIPE_LEFT.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Too much vertical travel: not treated as a horizontal swipe
        boolean offPath = Math.abs(e1.getY() - e2.getY()) > 250;

        // Right to left
        if (!offPath && e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 100) {
            return sendOutput(GestureType.SWIPE_LEFT, 0, 0);
        } else // Left to right
            if (!offPath && e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 100) {
                return sendOutput(GestureType.SWIPE_RIGHT, 0, 0);
            } else // Bottom to top
                if (e1.getY() - e2.getY() > 20 && Math.abs(velocityY) > 100) {
                    return sendOutput(GestureType.SWIPE_UP, 0, 0);
                } else // Top to bottom
                    if (e2.getY() - e1.getY() > 20 && Math.abs(velocityY) > 100) {
                        return sendOutput(GestureType.SWIPE_DOWN, 0, 0);
                }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if(mGestureDetector == null){
            // Created on the first event with long press turned off, so no callback fires before
            // onTouchEvent runs.
            mGestureDetector = new GestureDetector(this);
            mGestureDetector.setIsLongpressEnabled(false);
        }
        return mGestureDetector.onTouchEvent(event);
    }

    public void setListener(GestureCallback mListener) {
        this.mListener = mListener;
    }

    public enum GestureType{ SWIPE_LEFT, SWIPE_RIGHT, SWIPE_UP, SWIPE_DOWN, SINGLETAP, MOVE, LONGCLICK, POINTER_DOWN }
    public interface GestureCallback{ boolean onGesture(GestureType event, float dx, float dy); }

}
