/*
 * Records window sizes for Display.INSTANCE in one of two ways, chosen by API level. On API 19
 * only, the constructor adds a hidden child that fits system windows, and each measure pass posts
 * init, which reads the visible frame through that child. Above API 19, onApplyWindowInsets reads
 * the parent's visible frame and passes the system window top and bottom insets. Both ways save
 * only when the root height minus the frame bottom is below the converted 200 threshold, and
 * setBlocked(true) stops both.
 */
package com.garraria.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.garraria.AppInfo;
import com.garraria.Display;
import com.garraria.ScreenUtils;

public class KeyboardInsetsLayout extends RelativeLayout implements Runnable {
    boolean is_first = true;
    View view_window;
    boolean isBlocked = false;

    public KeyboardInsetsLayout(Context context) {
        super(context);
        // On every other API level view_window stays null, which stops onMeasure from posting
        // init.
        if(Build.VERSION.SDK_INT==19)
            try{
                view_window = new View(context);
                addView(view_window);
                if(AppInfo.getOsVersion()>=14)
                    view_window.setFitsSystemWindows(true);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
    }

    void init(){
        try {
            if (!isBlocked) {
                Rect keypadHeight = new Rect();
                view_window.getWindowVisibleDisplayFrame(keypadHeight);

                int ch = ScreenUtils.getRealSizeInt(200);
                if (getRootView().getHeight() - keypadHeight.bottom < ch) {
                    // On this path the second value is the measured height minus the frame bottom,
                    // not an inset.
                    Display.INSTANCE.SaveIfNeed(keypadHeight.top, getMeasuredHeight() - keypadHeight.bottom);
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if(Build.VERSION.SDK_INT> 19 && !isBlocked){
            // Save insets only while the keyboard is hidden
            Rect keypadHeight = new Rect();
            ((View)getParent()).getWindowVisibleDisplayFrame(keypadHeight);

            int ch = ScreenUtils.getRealSizeInt(200);
            if (getRootView().getHeight() - keypadHeight.bottom < ch) {
                Display.INSTANCE.SaveIfNeed(insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetBottom());
            }
        }
        // The insets are returned unchanged, so this view only reads them and consumes none.
        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(view_window!=null) {
            post(this);
        }
    }

    @Override
    public void run() {
        init();
    }

    public void setBlocked(boolean blocked){
        isBlocked = blocked;
    }
}
