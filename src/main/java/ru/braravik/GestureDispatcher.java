package ru.braravik;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.garraria.AppHolder;

/**
 * Feeds touch events to a scale detector and a swipe detector and passes
 * the detected gestures to a single gesture specific listener.
 */
public class GestureDispatcher {

	public interface GestureScaleListener {
		boolean onGesture(SwipeGestureDetector.GestureType type,float deltaX,float deltaY);
		boolean  onScale(float mScaleFactor,float  mFocusX,float mFocusY);
	}

	private final GestureScaleListener mListener;

	/**
	 * A null listener is allowed; both callbacks then report the gesture as not handled.
	 */
	private final  ScaleGestureDetector.OnScaleGestureListener mOnScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(final ScaleGestureDetector detector) {
			mEventPostedToListener = true;
			if (mListener != null) {
				return mListener.onScale(detector.getScaleFactor(),
						detector.getFocusX(),
						detector.getFocusY());
			}
			return false;
		}
	};

	private boolean mEventPostedToListener;
	private final ScaleGestureDetector mScaleDetector ;

	private final SwipeGestureDetector.GestureCallback mOnSwipeListener = new SwipeGestureDetector.GestureCallback() {
		@Override
		public boolean onGesture(SwipeGestureDetector.GestureType type, float deltaX, float deltaY) {
			mEventPostedToListener = true;
			if (mListener != null) {
				return mListener.onGesture(type, deltaX, deltaY);
			}
			return false;
		}
	};

	private final SwipeGestureDetector mSwipeDetector =
			new SwipeGestureDetector("ScaleAndSwipeDetector", mOnSwipeListener);

	/**
	 * Constructor. Only a single listener can be used.
	 * 
	 * @param listener
	 *            The listener
	 */
	public GestureDispatcher(final GestureScaleListener listener) {
		mListener = listener;
		mScaleDetector = new ScaleGestureDetector(
				AppHolder.get(), mOnScaleListener);
	}

	public boolean onTouchEvent(final MotionEvent event) {
		// Reset for each event, so the result below reflects only this event's callbacks.
		mEventPostedToListener = false;

		// Try both scale and swipe detectors
		boolean consumed = false;
		
		if (mScaleDetector != null) {
			consumed = mScaleDetector.onTouchEvent(event);
		}

		// Only attempt to detect swipe for single-pointer gestures
		if (PointerCountCompat.getPointerCount(event) <= 1) {
			consumed = mSwipeDetector.onTouchEvent(event);
		}

		// Returns false only when a listener was called and declined, so events keep arriving
		// while no gesture has been detected.
		if (!mEventPostedToListener && !consumed) {
			return true;
		}

		return consumed;
	}
}
