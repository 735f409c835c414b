/*
 * Action button whose frame is vertically centred at the left, inset by a left margin that
 * defaults to d16 and can be changed per call.
 */
package com.session.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.garraria.RealSizes;

public class UIButtonActionLeft extends UIButtonAction {
    RelativeLayout.LayoutParams lp;
    public UIButtonActionLeft(Context c) {
        super(c);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL,1);
        lp.leftMargin = RealSizes.d16;
        frame.setLayoutParams(lp);
    }

    /**
     * The margin goes into the kept params, and those params are reapplied before the icon and
     * caption are set.
     */
    public void setData(Integer margin,Bitmap bitmap,String string){
        lp.leftMargin = margin;
        frame.setLayoutParams(lp);
        super.setData(bitmap,string);
    }
}
