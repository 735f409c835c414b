/*
 * Dialog titled pay_subscription that shows an image and one sentence stating the subscription
 * cost, with the number set in bold. Whether the user can cancel it depends on isRequired, which
 * callers switch through setRequired. The cost is read from the subscription's cached data each
 * time the content is built.
 */
package com.session.billing.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.session.billing.BillingApi;
import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.utils.LinearLayoutUtils;
import com.garraria.CharsStyler;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;
import com.garraria.strings.TextUtils2;

import org.jetbrains.annotations.NotNull;

public class DialogBuySubscription extends AbstractTitleDialogView {

    /**
     * Defaults to false, so the dialog is cancelable unless setRequired(true) is called.
     */
    boolean isRequired = false;

    public DialogBuySubscription(Context context) {
        super(context);
        setTitle(ScreenUtils.getStr("pay_subscription"));

    }

    @Override
    public boolean isCancelable() {
        return !isRequired;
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

        // Read with 0 as the first argument of getInteger.
        int subscriptionCost = BillingApi.INSTANCE.getSubscription().getCacheData().getInteger(0, "subscription", "cost");

        int dist = RealSizes.d5;

        LinearLayoutUtils.addSpace(list, dist);

        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        Paints.SetText(text, "OpenSans-Regular.ttf", 14, Color.BLACK);
        CharSequence cost = "" + subscriptionCost;
        String str = ScreenUtils.getStr("pay_subscription_text");
        String dative = ScreenUtils.getStr("session_dative_1x");
        // Chooses among the three dative forms by subscriptionCost; the value from the line above
        // is only passed in as the first form.
        dative = TextUtils2.plurals(subscriptionCost, dative, ScreenUtils.getStr("session_dative_2x"), ScreenUtils.getStr("session_dative_5x"));
        // String.format fills the template with the cost and its noun, e.g. "5 " plus the plural
        // form; TextUtils.replace then swaps the plain digits for a bold size-14 copy.
        text.setText(TextUtils.replace(CharsStyler.create(String.format(str, cost + " " + dative)).get(), new String[]{"" + cost}
                , new CharSequence[]{CharsStyler.create().appendBoldWithSize("" + cost, 14).get()}));
        int spaceTitle = RealSizes.d30;

        list.addView(text, LPL.createMW().margins(spaceTitle, dist, spaceTitle).gravity(Gravity.CENTER_HORIZONTAL).get());
        LinearLayoutUtils.addSpace(list, dist);

        return list;
    }

    @Override
    public void handle(@NotNull Integer type, Object message) {
        super.handle(type, message);

    }

    public void setRequired(boolean required) {
        isRequired = required;
    }
}
