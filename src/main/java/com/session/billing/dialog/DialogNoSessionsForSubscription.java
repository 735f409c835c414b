/*
 * Cancelable dialog titled no_sessions_title that tells the user how many sessions are still
 * needed for the subscription. The shortfall is the cached subscription cost minus the cached
 * budget amount, computed in getContentView and shown with a plural noun and the number in bold.
 * Bundle hooks are empty and handle defers to the base class.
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

public class DialogNoSessionsForSubscription extends AbstractTitleDialogView {

    public DialogNoSessionsForSubscription(Context context) {
        super(context);

        setTitle(ScreenUtils.getStr("no_sessions_title"));

    }

    @Override
    public boolean isCancelable() {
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

        int cost = BillingApi.INSTANCE.getSubscription().getCacheData().getInteger(0,"subscription","cost");
        // budget_amount sits at the top of the cached data rather than under subscription; both
        // reads pass 0 as the first argument.
        int budgetCost = BillingApi.INSTANCE.getSubscription().getCacheData().getInteger(0,"budget_amount");
        // E.g. cost 100 and budget 40 give 60; a budget above the cost gives a negative number.
        int rechargeCost = cost - budgetCost;


        int dist = RealSizes.d5;

        LinearLayoutUtils.addSpace(list, dist);

        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        Paints.SetText(text, "OpenSans-Regular.ttf", 14, Color.BLACK);
        CharSequence costText = "" + rechargeCost;
        String str = ScreenUtils.getStr("no_sessions_text_for_subscription");
        String sessions = ScreenUtils.getStr("session_1x");
        // Plural form chosen by rechargeCost from the 1x, 2x and 5x strings.
        sessions = TextUtils2.plurals(rechargeCost, sessions, ScreenUtils.getStr("session_2x"), ScreenUtils.getStr("session_5x"));

        // String.format fills the template with, e.g., "60 " plus the noun; TextUtils.replace then
        // swaps the plain digits for a bold size-14 copy.
        text.setText(TextUtils.replace(CharsStyler.create(String.format(str, costText + " " + sessions)).get(), new String[]{"" + costText}
                , new CharSequence[]{CharsStyler.create().appendBoldWithSize("" + costText, 14).get()}));
        int spaceTitle = RealSizes.d30;

        list.addView(text, LPL.createMW().margins(spaceTitle, dist, spaceTitle).gravity(Gravity.CENTER_HORIZONTAL).get());
        LinearLayoutUtils.addSpace(list, dist);

        return list;
    }

    @Override
    public void handle(@NotNull Integer type, Object message) {
        super.handle(type, message);

    }
}
