/*
 * Ripple-backed button with a 24-unit icon and an optional caption inside a centred frame, plus an
 * overlay image placed over the icon. setData fills the icon and caption, addEffectView positions
 * and fills the overlay, and removerEffectView clears it.
 */
package com.session.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.shorts.LPR;
import com.garraria.ui.ImageLayout;
import com.garraria.ui.TextLayout;

public class UIButtonAction extends RippleContainer {
    TextLayout text;
    ImageLayout image,effectView;
    RelativeLayout frame;
    Integer idImage = 1;
    public UIButtonAction(Context c) {
        super(c);
        addView(frame = new RelativeLayout(c), LPR.createWrap().center().get());

        image = new ImageLayout(c);
        image.is_clear_on_detach = false;
        image.setOpaque(false);
        // The fixed id lets the caption be laid out with rightOf(idImage).
        image.setId(idImage);
        image.getLPR().width(RealSizes.d24).height(RealSizes.d24).commit();
        frame.addView(image);

        effectView = new ImageLayout(c);
        effectView.is_clear_on_detach = false;
        effectView.setOpaque(false);
        // The overlay is added to the container rather than the frame, so it is placed by margins
        // only.
        addView(effectView);
        frame.addView(text = new TextLayout(c));
        vd.getRipple().setLightColor(0x22000000);
    }


    public ImageLayout getImageLayout() {
        return image;
    }

    public void setData(Bitmap bitmap,String string){
        image.Set(bitmap,false);
        // A null caption hides the text. Otherwise the text is restyled and laid out again on
        // every call.
        if (string==null){
            text.setVisibility(View.GONE);
        }else{
            text.setVisibility(View.VISIBLE);
            text.set(string, Paints.GetPaint("OpenSans-Regular.ttf",10,0xFF555555));
            text.getLPR().margins(RealSizes.d3,RealSizes.d5).rightOf(idImage).commit();
        }
    }

    public void removerEffectView() {
        effectView.Clear();
    }

    public ImageLayout addEffectView(Bitmap bitmap) {
        effectView.clearAnimation();
        // The frame's current left and top become margins, so the overlay sits on the icon at the
        // frame's top-left. They are read now, so this only lines up after layout.
        effectView.getLPR().width(RealSizes.d24).height(RealSizes.d24).marginLeft(frame.getLeft()).marginTop(frame.getTop()).commit();
        effectView.Set(bitmap,false);
        return effectView;
    }

}
