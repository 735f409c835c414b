/*
 * Horizontal RecyclerView that owns its LinearLayoutManager and scrolls to an adapter position
 * with a pixel offset, either jumping at once or animating with a SnapSmoothScroller that takes
 * its direction from that same layout manager.
 */
package com.session.core.ui;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garraria.recycle.SnapSmoothScroller;

public class MyRecycleView extends RecyclerView {
    public LinearLayoutManager linearLayoutManager;

    public MyRecycleView(Context context) {
        super(context);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);
    }

    /**
     * An animated call builds a fresh scroller each time. A non-animated call hands position and
     * offset straight to the layout manager.
     */
    public void scrollToPositionWithOffset(int position, int offset,boolean animate) {
        if (animate) {
            RecyclerView.SmoothScroller myLinearSmoothScroller = new SnapSmoothScroller(offset, 100, null) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return linearLayoutManager.computeScrollVectorForPosition(targetPosition);
                }
            };
            // The target must be set before the scroller is started.
            myLinearSmoothScroller.setTargetPosition(position);
            linearLayoutManager.startSmoothScroll(myLinearSmoothScroller);
        }else{
            linearLayoutManager.scrollToPositionWithOffset(position,offset);
        }
    }
}
