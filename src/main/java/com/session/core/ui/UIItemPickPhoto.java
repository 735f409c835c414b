/*
 * A pressable row showing one centered line of black text at size 16 inside a ripple container,
 * with a side margin of AppConst.Padding1. The constructor builds the text view, the press-scale
 * helper and the ripple settings. drawableStateChanged passes the pressed state to the helper on
 * every state change, and setData only replaces the shown text.
 */
package com.session.core.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.session.core.AppConst;
import com.session.core.utils.PaintsSessia;
import com.garraria.AnimationUtils;
import com.garraria.shorts.LPR;

public class UIItemPickPhoto extends RippleContainer {
    AnimationUtils.PressScaleHelper pressScaling;
    protected TextView textLayout;

    public UIItemPickPhoto(Context context) {
        super(context);
        textLayout = new TextView(context);
        textLayout.setGravity(Gravity.CENTER);
        PaintsSessia.SetBlack(textLayout, 16);
        addView(textLayout, LPR.createMW().center().margins(AppConst.Padding1, 0, AppConst.Padding1).get());

        this.pressScaling = new AnimationUtils.PressScaleHelper(150, 0.96f);
        vd.getRipple().setLightColor(134217728);
        vd.getRipple().setLightDuration(500);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This runs after super has updated the drawable state, so isPressed() already holds the
        // new value and the helper scales on press and back on release.
        this.pressScaling.drawableStateChanged(this, isPressed());

    }

    public void setData(CharSequence text) {
        textLayout.setText(text);
    }
}
