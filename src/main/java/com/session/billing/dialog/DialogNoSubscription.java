/*
 * Cancelable dialog titled no_subscription_title that shows an image and the fixed
 * no_subscription_text message. It reads no billing data and builds the same image, spacer and
 * inset text layout as the no-sessions dialogs. Bundle hooks are empty and handle only defers to
 * the base class.
 */
package com.session.billing.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.utils.LinearLayoutUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;

import org.jetbrains.annotations.NotNull;

public class DialogNoSubscription extends AbstractTitleDialogView {

    public DialogNoSubscription(Context context) {
        super(context);

        setTitle(ScreenUtils.getStr("no_subscription_title"));

    }

    @Override
    public boolean isCancelable() {
        // Unlike the calls variant, the user may dismiss this one.
        return true;
    }

    @Override
    public void createDialogBundle(Bundle bundle) {

    }

    @Override
    public void setDialogBundle(Bundle bundle) {

    }

    @Override
    public View getContentView() {


        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);

        ResourceImageLayout iv = new ResourceImageLayout(getContext());
        iv.setResource("baba_lucky_png", false);
        list.addView(iv, LPL.create(RealSizes.d180, RealSizes.d140).gravity(Gravity.CENTER_HORIZONTAL).get());


        int dist = RealSizes.d5;

        LinearLayoutUtils.addSpace(list, dist);

        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        Paints.SetText(text, "OpenSans-Regular.ttf", 14, Color.BLACK);

        // Plain localized text with no number or bold span.
        text.setText(ScreenUtils.getStr("no_subscription_text"));
        int spaceTitle = RealSizes.d30;

        // Text matches the parent width inside spaceTitle side margins, followed by a dist spacer.
        list.addView(text, LPL.createMW().margins(spaceTitle, dist, spaceTitle).gravity(Gravity.CENTER_HORIZONTAL).get());
        LinearLayoutUtils.addSpace(list, dist);

        return list;
    }

    @Override
    public void handle(@NotNull Integer type, Object message) {
        super.handle(type, message);

    }
}
