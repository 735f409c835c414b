/*
 * A RelativeLayout that posts itself after every measure pass and then reads the visible window
 * frame through a hidden child view that fits system windows. If the root view's height minus the
 * frame bottom is below a threshold of 200 converted by ScreenUtils, it passes the frame top and
 * the measured height minus the frame bottom to Display.INSTANCE.SaveIfNeed. On OS versions below
 * 16 it passes zeros instead.
 */
package com.garraria.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.garraria.AppInfo;
import com.garraria.Display;
import com.garraria.ScreenUtils;

public class KeyboardHeightLayout extends RelativeLayout implements Runnable {
    View view_window;

    public KeyboardHeightLayout(Context context) {
        super(context);

        try{
            view_window = new View(context);
            addView(view_window);
            if(AppInfo.getOsVersion()>=14)
                view_window.setFitsSystemWindows(true);
        }
        catch(Exception ex){

        }
    }

    boolean is_first = true;

    void init(){
        try {
            Rect keypadHeight = new Rect();
            view_window.getWindowVisibleDisplayFrame(keypadHeight);

            int ch = ScreenUtils.getRealSizeInt(200);
            if (getRootView().getHeight() - keypadHeight.bottom < ch) {
                if (AppInfo.getOsVersion() >= 16)
                    Display.INSTANCE.SaveIfNeed(keypadHeight.top, getMeasuredHeight() - keypadHeight.bottom);
                else
                    Display.INSTANCE.SaveIfNeed(0, 0);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(view_window!=null) {
            // Posting defers init to a later main-thread message, so the frame is read after this
            // measure pass has finished.
            post(this);
        }
    }

    @Override
    public void run() {
        init();
    }
}
