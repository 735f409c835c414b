/*
 * Non-cancelable dialog summarizing a batch of rating history entries: setData sums the points,
 * picks a congratulation or warning title and picture by the sign of the total, then lists
 * per-type subtotals, at most four of them. getContentView must run before setData, because
 * setData writes into the layout and image view that getContentView creates. The single ok button
 * hides the dialog.
 */
package com.session.rating;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.dialog.AbstractTitleDialogView;
import com.session.core.ui.ResourceImageLayout;
import com.garraria.CharsStyler;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;
import com.garraria.updater.DataResultDynamic;
import com.garraria.strings.TextUtils2;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DialogRatingHistory extends AbstractTitleDialogView {

    /**
     * Both views are created in getContentView and filled by setData; they are null before
     * getContentView runs.
     */
    LinearLayout linearLayout;
    ResourceImageLayout imageLayout;

    public DialogRatingHistory(Context context) {
        super(context);
        // The one text button shows the ok string in upper case and only hides the dialog.
        addTextButton(ScreenUtils.getStr("ok").toUpperCase()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    public void createDialogBundle(Bundle args) {

    }

    @Override
    public void setDialogBundle(Bundle args) {

    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public View getContentView() {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        imageLayout = new ResourceImageLayout(getContext());
        // The picture sits centred at the top at a fixed RealSizes 210 by 150; setData appends the
        // summary and rows below it.
        linearLayout.addView(imageLayout,
                LPL.create(RealSizes.d210,RealSizes.d150)
                    .gravity(Gravity.CENTER_HORIZONTAL).get()
        );
        return linearLayout;
    }

    @Override
    public void handle(@NotNull Integer event, Object data) {
        super.handle(event, data);
    }

    public void setData(RatingHistoryData data) {
        // Subtotals keyed by type name; HashMap iteration order decides which groups appear when
        // there are more than four.
        HashMap<String, Integer> groupItems = new HashMap<>();
        Integer int0 = 0;
        Integer intSum = int0;
        for (DataResultDynamic item : data.getItems()) {
            // The name is read from rating_type and name, with the entry's text, or an empty
            // string, passed as the fallback value.
            String type = item.getString(item.getString("", "text"), "rating_type", "name");
            Integer point = item.getInteger(int0, "rating");
            // The running total covers every entry, including ones in groups beyond the four
            // shown.
            intSum = intSum + point;
            // Points of the same type are summed, e.g. entries A +5, A -2, B +3 give A 3, B 3 and
            // a total of 6.
            if (groupItems.containsKey(type)) {
                groupItems.put(type, groupItems.get(type) + point);
            } else {
                groupItems.put(type, point);
            }
        }
        // A total of zero counts as non-negative, so it still gets the congratulation title, the
        // festive picture and green text.
        setTitle(ScreenUtils.getStr(intSum>=int0 ? "congratulation" : "warning"));
        if (intSum  >= int0) {
            imageLayout.setResource("baba_prazdnik_webp", false);
        } else {
            imageLayout.setResource("baba_lucky_png", false);
        }
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        Paints.SetText(textView, "OpenSans-Regular.ttf", 16, 0xff000000);
        // Builds e.g. the bonus-plus string, then 6 and the plural word for points chosen by
        // TextUtils2.plurals from the 1x, 2x and 5x strings, coloured green 0xff62b157 or red
        // 0xffd55745 by the total's sign.
        textView.setText(
                CharsStyler.create()
                    .append(ScreenUtils.getStr(intSum>=int0 ? "lessons_results_bonus_plus" : "lessons_results_bonus_minus"))
                    .append(
                            " " + intSum + " " + TextUtils2.plurals(
                            intSum,
                            ScreenUtils.getStr("points_count_1x"),
                            ScreenUtils.getStr("points_count_2x"),
                            ScreenUtils.getStr("points_count_5x")
                            ),
                            intSum>=int0 ? 0xff62b157 : 0xffd55745
                    )
                    .get()
        );
        // The summary line gets its own 50-unit-high row under the picture.
        linearLayout.addView(textView, LPR.create(RealSizes.d50).get());
        boolean isFirst = true;
        int iter = 0;
        for (Map.Entry<String, Integer> entry : groupItems.entrySet()) {
            // iter is checked before it is incremented, so rows for iter 0 to 3 are added and the
            // loop stops after four.
            if(iter > 3){
                break;
            }
            iter++;
            RelativeLayout layout = new RelativeLayout(getContext());
            linearLayout.addView(layout, LPL.create(LPL.MATCH, RealSizes.d50).gravity(Gravity.CENTER_HORIZONTAL).get());
            layout.setBackgroundColor(0xfff7f7f9);
            View divider = new View(getContext());
            divider.setBackgroundColor(0xffdddddd);
            // Each row begins with a 1-unit divider; the first row's spans the full width, while
            // later ones are inset by d30 on both sides.
            layout.addView(divider, LPR.create(RealSizes.d1)
                    .margins(isFirst ? 0 : RealSizes.d30, int0, isFirst ? 0 : RealSizes.d30).get()
            );
            TextView name = new TextView(getContext());
            Paints.SetText(name, "OpenSans-Regular.ttf", 16, 0xff000000);
            name.setText(entry.getKey());
            LPR params = LPR.createWrap();
            layout.addView(
                    name,
                    params.margins(RealSizes.d30,int0,RealSizes.d30)
                    .centerV().get()
            );
            TextView counter = new TextView(getContext());
            Integer value = entry.getValue();
            // A subtotal of zero shows green as +0; negative values keep their own minus sign,
            // e.g. -2 in red.
            Paints.SetText(counter, "OpenSans-Regular.ttf", 16, value >= 0 ? 0xff62b157 : 0xffd55745);
            counter.setText((value >= 0 ? "+" : "") + value);
            // The counter is pinned to the right edge, opposite the type name, and both are
            // centred vertically.
            layout.addView(
                    counter,
                    LPR.createWrap()
                    .centerV()
                    .margins(RealSizes.d30, int0, RealSizes.d40).marginRight(RealSizes.d30)
                    .right().get()
            );
            // Cleared after the first row, so only that row skips the divider inset.
            isFirst = false;
        }
    }
}
