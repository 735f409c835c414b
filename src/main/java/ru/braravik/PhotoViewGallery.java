/*
 * A gallery view that first offers each touch gesture to its children. Once they decline an event,
 * it hands the rest of that gesture to its own swipe handling, which scrolls horizontally and
 * snaps to a neighbouring child. mTouchEventIntercepted is reset on every ACTION_DOWN; it carries
 * that decision across the events of one gesture and also gates onGesture.
 */
package ru.braravik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewGallery extends SnapGalleryView {

    private boolean mTouchEventIntercepted = false;

    public PhotoViewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new gesture starts with the children in control again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchEventIntercepted = false;
        }

        boolean handled = false;
        if (!mTouchEventIntercepted) {
            handled = super.dispatchTouchEvent(ev);
            if (!handled) {
                // After the first declined event, later events of this gesture skip the children
                // entirely.
                mTouchEventIntercepted = true;
            }
        }

        boolean postHandled = false;
        // The swipe detector sees every event, even ones the children handled; on ACTION_UP the
        // result comes from onUp instead.
        postHandled = mSwipeDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            postHandled = onUp();
        }

        if (mTouchEventIntercepted) {
            return postHandled;
        } else {
            return handled;
        }
    }

    @Override
    protected boolean onGesture(SwipeGestureDetector.GestureType gestureType, float dx, float dy) {
        // Gallery gestures only act after the children have let go of the current gesture.
        if (mTouchEventIntercepted) {
            return super.onGesture(gestureType, dx, dy);
        } else {
            return false;
        }
    }

    @Override
    protected boolean onScroll(float dx, float dy) {
        // Only the horizontal distance scrolls; dy is ignored.
        return doScroll(dx);
    }

    @Override
    protected boolean onSwipe(int direction) {
        snapToChild(direction);
        return true;
    }

}
