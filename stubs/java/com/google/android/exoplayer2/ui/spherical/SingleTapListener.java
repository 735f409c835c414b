// Stand-in for ExoPlayer's ui.spherical.SingleTapListener (2.12/2.13), which the served ExoPlayer versions no longer have.
package com.google.android.exoplayer2.ui.spherical;

import android.view.MotionEvent;

public interface SingleTapListener {
    boolean onSingleTapUp(MotionEvent e);
}
