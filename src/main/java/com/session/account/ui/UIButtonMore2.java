/*
 * Ripple button like UIButtonMore, except the icon and caption sit in an inner frame centered in
 * the container. The pair therefore stays centered both ways, whatever size the button is given.
 */
package com.session.account.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.ui.RippleContainer;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;

public class UIButtonMore2 extends RippleContainer {
    public UIButtonMore2(Context context) {
        super(context);

        frame = new RelativeLayout(context);

        addView(frame, LPR.createWrap().center().get());

        image = new ImageLayout(context);
        image.is_clear_on_detach = false;
        image.setOpaque(false);
        // The icon is 22 square; the caption's top margin of 23 puts it one unit below, and its
        // gravity centers each line.
        frame.addView(image, LPR.create(RealSizes.d22, RealSizes.d22).centerH().get());


        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        frame.addView(textView, LPR.createMW().centerH().marginTop(RealSizes.d23).get());
        {
            Paints.SetText(textView, "OpenSans-SemiBold.ttf", 9, 0xAAFFFFFF);
        }

        setWhiteHighlight();
    }


    RelativeLayout frame;
    public void setData(Integer action, String str) {
        textView.setText(str);
        // Zero clears the icon; any other value goes to image.Set.
        if (action == 0)
            image.Clear();
        else
            image.Set(action, false);
    }

    public void setData(Bitmap action, String str) {
        textView.setText(str);
        // A null bitmap clears the icon, so a missing status icon leaves only the caption showing.
        if (action != null)
            image.Set(action, false);
        else image.Clear();

    }

    ImageLayout image;
    TextView textView;

}
