/*
 * A plain view whose remove() hides it, clears its touch listener and tag, and ignores any
 * exception thrown while doing so.
 */
package com.session.core.ui;

import android.content.Context;
import android.view.View;

public class ViewCloser extends View {
	
	public ViewCloser(Context context) {
		super(context);
	}

	public void remove() {
		try {
			setVisibility(GONE);
			setOnTouchListener(null);
			setTag(null);
		} catch (Exception e) {}
	}
	
}
