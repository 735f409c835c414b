/*
 * Reports how many pointers a MotionEvent carries by calling getPointerCount through reflection,
 * looked up once when the class loads. If the method is missing or the call throws, it reports one
 * pointer, so callers treat the event as single-touch.
 */
package ru.braravik;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PointerCountCompat {

	private static final Method mSetDensity = resolveMethod(Bitmap.class, "setDensity",
			Integer.TYPE);
	private static final Method mGetPointerCount = resolveMethod(MotionEvent.class, "getPointerCount");

	public static int getPointerCount(MotionEvent ev) {
		if (mGetPointerCount != null) {
			try {
				return (Integer) mGetPointerCount.invoke(ev);
			} catch (IllegalArgumentException e) {
				// Assume a single pointer
			} catch (IllegalAccessException e) {
				// Assume a single pointer
			} catch (InvocationTargetException e) {
				// Assume a single pointer
			}
		}
		// Reached when the method was not resolved or the call failed.
		return 1;
	}

	/**
	 * Returns null rather than throwing when the public method is absent or lookup is denied, so
	 * the static fields above never break class loading.
	 */
	private static Method resolveMethod(final Class<?> clazz, final String methodName, final Class<?> ... params) {
		Method m = null;
		try {
			m = clazz.getMethod(methodName, params);
		} catch (final SecurityException e) {
			// no-op
		} catch (final NoSuchMethodException e) {
			// no-op
		}
		return m;
	}
}
