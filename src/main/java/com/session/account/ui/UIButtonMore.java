/*
 * Ripple button with a small icon above a caption, filled by one of three setData overloads: a
 * drawable id, a bitmap, or a named resource with a tint.
 */
package com.session.account.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.session.core.ui.ResourceImageLayout;
import com.session.core.ui.RippleContainer;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;

public class UIButtonMore extends RippleContainer {
    public UIButtonMore(Context context) {
        super(context);

        image = new ResourceImageLayout(context);
        image.is_clear_on_detach = false;
        image.setOpaque(false);
        // The icon is 20 square at a top margin of 10, ending at 30; the caption starts at 33,
        // just below it.
        addView(image, LPR.create(RealSizes.d20, RealSizes.d20).centerH().marginTop(RealSizes.d10).get());


        textView = new TextView(context);
        addView(textView, LPR.createWrap().centerH().marginTop(RealSizes.d33).get());
        {
            Paints.SetText(textView, "OpenSans-SemiBold.ttf", 9, 0xAAFFFFFF);
        }

        setWhiteHighlight();
    }


    public void setData(Integer action, String str) {
        textView.setText(str);
        // Zero means no icon and clears the image; any other value goes to image.Set. The Integer
        // is unboxed for this comparison, so it must not be null.
        if (action == 0)
            image.Clear();
        else
            image.Set(action, false);
    }

    public void setData(Bitmap action, String str) {
        textView.setText(str);

        image.Set(action, false);

    }

    public void setData(String action, Integer senderColor, String str) {
        textView.setText(str);

        // The tint is applied before the named resource is set, as the header does for the white
        // chat icon.
        image.setSvgColor(senderColor);
        image.setResource(action, false);

    }

    ResourceImageLayout image;
    TextView textView;

}
