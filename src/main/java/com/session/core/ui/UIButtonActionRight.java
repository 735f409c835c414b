/*
 * Action button whose frame is aligned to the parent's right edge and vertically centred, inset by
 * a right margin that defaults to d16 and can be changed per call.
 */
package com.session.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.garraria.RealSizes;

public class UIButtonActionRight extends UIButtonAction {
    RelativeLayout.LayoutParams lp;
    public UIButtonActionRight(Context c) {
        super(c);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
        lp.addRule(RelativeLayout.CENTER_VERTICAL,1);
        lp.rightMargin = RealSizes.d16;
        frame.setLayoutParams(lp);
    }

    /**
     * Setting the same params object again makes the frame lay out with the new right margin.
     */
    public void setData(Integer margin,Bitmap bitmap,String string){
        lp.rightMargin = margin;
        frame.setLayoutParams(lp);
        super.setData(bitmap,string);
    }
}
