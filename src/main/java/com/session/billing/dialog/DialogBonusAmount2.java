/*
 * Non-cancelable dialog under the registration title that shows an image, a heading and one
 * balance row, and closes through its single uppercase button. The row's number is computed in
 * getContentView from two values in the subscription's cached data, so it reflects the cache at
 * the moment the content is built. Bundle hooks and handle add nothing beyond the base dialog.
 */
package com.session.billing.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.billing.BillingApi;
import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.ui.ResourceImageLayout;
import com.session.core.utils.LinearLayoutUtils;
import com.session.core.utils.PaintsSessia;
import com.garraria.CharsStyler;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;

import org.jetbrains.annotations.NotNull;

public class DialogBonusAmount2 extends AbstractTitleDialogView {

    public DialogBonusAmount2(Context context) {
        super(context);

        setTitle(ScreenUtils.getStr("registration"));


        // The click only calls hide(); this dialog makes no billing call.
        addTextButton(ScreenUtils.getStr("bonus_amount_start").toUpperCase()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    hide();
            }
        });
    }

    @Override
    public boolean isCancelable() {
        // With cancel disabled, the button above is the close path this class provides.
        return false;
    }

    /**
     * Left empty, as is setDialogBundle: no state is written or restored, so the content is
     * rebuilt from cache data alone.
     */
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
        list.addView(iv, LPL.create(RealSizes.d200, RealSizes.d140).gravity(Gravity.CENTER_HORIZONTAL).get());

        // Both values come from the same cached subscription data, each read with 300 as the first
        // argument of getInteger.
        int subsPrice =  BillingApi.INSTANCE.getSubscription().getCacheData().getInteger(300,"subscription","bonus_amount");
        int bonusAmountAppliedPrice = BillingApi.INSTANCE.getSubscription().getCacheData().getInteger(300,"subscription","cost");

        int spaceTitle = RealSizes.d30;

        LinearLayoutUtils.addSpace(list, RealSizes.d10);

        TextView title = new TextView(getContext());
        PaintsSessia.SetBlack(title, 16);
        title.setText(ScreenUtils.getStr("bonus_amount_title"));
        list.addView(title, LPL.createMW().margins(spaceTitle, 0,spaceTitle).gravity(Gravity.CENTER_HORIZONTAL).get());

        LinearLayoutUtils.addSpace(list, RealSizes.d5);

        RelativeLayout item = new RelativeLayout(getContext());
        // A 50-high RelativeLayout row: subtitle centred on the left, icon and amount pinned to
        // the right.
        list.addView(item, LPL.create(LPL.MATCH, RealSizes.d50).margins(spaceTitle, 0,spaceTitle).gravity(Gravity.CENTER_HORIZONTAL).get());

        TextView subtitle = new TextView(getContext());
        Paints.SetText(subtitle, "OpenSans-Regular.ttf",16, Color.BLACK);
        // Two-line text: the balance label at size 16, then the description at size 12 in a fixed
        // ARGB color.
        subtitle.setText(CharsStyler.createWithSize( ScreenUtils.getStr("bonus_amount_balance"), 16).append("\n")
                .append(ScreenUtils.getStr("bonus_amount_balance_desc"), 12, 0xFF9266E4).get());
        item.addView(subtitle, LPR.createWrap().centerV().get());

        ResourceImageLayout ivIcon = new ResourceImageLayout(getContext());
        ivIcon.is_clear_on_detach = false;
        ivIcon.setOpaque(false);
        ivIcon.setResource("sessia_balance_png", false);
        // The 26-wide icon sits at the right edge; the amount's spaceTitle (30) right margin keeps
        // it clear of the icon.
        item.addView(ivIcon, LPR.create(RealSizes.d26,RealSizes.d26).centerV().right().get());

        TextView cost = new TextView(getContext());
        Paints.SetText(cost, "OpenSans-Regular.ttf",16, Color.BLACK);
        // bonus_amount minus cost, e.g. 500 and 300 show 200; if cost is larger the value is
        // negative, and a space trails the number.
        cost.setText((subsPrice - bonusAmountAppliedPrice) + " ");
        item.addView(cost, LPR.createWrap().centerV().marginRight(spaceTitle).right().get());

        LinearLayoutUtils.addSpace(list, RealSizes.d5);

        return list;
    }

    @Override
    public void handle(@NotNull Integer type, Object message) {
        super.handle(type, message);

    }
}
