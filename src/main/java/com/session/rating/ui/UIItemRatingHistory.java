/*
 * List row for one rating history entry. On the left it shows the entry text with a smaller grey
 * date line; on the right it shows a green rating with its unit word beneath. The views are built
 * once in the constructor and setData only replaces their text, so a row can be rebound to another
 * entry.
 */
package com.session.rating.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.session.core.utils.FormatHelper;
import com.session.core.utils.PaintsSessia;
import com.session.core.utils.StatusHelper;
import com.session.rating.DataResultRatingHistory;
import com.garraria.CharsStyler;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

@SuppressLint("ResourceType")
public class UIItemRatingHistory extends RelativeLayout implements ListVisualizer.DataBinder<DataResultRatingHistory.DataItemRatingHistory> {
    TextView textName, textRating;

    public UIItemRatingHistory(Context context) {
	super(context);

	setBackgroundColor(0xFFF6F6F6);
	textRating = new TextView(context);
	PaintsSessia.SetText(textRating, 14, 0xFF3ABE07);
	// The literal id 1 lets textName be placed leftOf this view; the ResourceType suppression
	// covers using a literal id.
	textRating.setId(1);
	textRating.setGravity(Gravity.RIGHT);
	addView(textRating, LPR.createWrap().right().marginRight(RealSizes.d16).centerV().get());

	textName = new TextView(context);
	textName.setPadding(0, RealSizes.d10, 0, RealSizes.d10);
	PaintsSessia.SetBlack(textName, 14);
	// textName spans the width up to the rating column, so long text wraps instead of running
	// under the number.
	addView(textName, LPR.createMW().marginLeft(RealSizes.d16).leftOf(1).marginRight(RealSizes.d5).centerV().get());

	setMinimumHeight(RealSizes.d50);
    }

    /**
     * Picks one of three unit strings from the count's last digits: 1, 21 and 101 take the 1x
     * form; 2–4 and 22–24 take the 2x form; 0, 5–20, 25 and the like take the 5x form.
     */
    private String plurals(int i) {
	String getManString;

	if (i == 0) return ScreenUtils.getStr("points_count_5x");
	int mod100 = Math.abs(i) % 100;
	int mod10 = mod100 % 10;
	// Counts ending in 11 to 19 always take the 5x form even when the last digit is 1–4, e.g. 12
	// or 113.
	if (mod100 > 10 && mod100 < 20) return ScreenUtils.getStr("points_count_5x");

	if (mod10 > 1 && mod10 < 5) getManString = ScreenUtils.getStr("points_count_2x");
	else if (mod10 == 1)
	    getManString = ScreenUtils.getStr("points_count_1x");
	else
	    getManString = ScreenUtils.getStr("points_count_5x");

	return getManString;
    }

    @Override
    public void setData(int index, DataResultRatingHistory.DataItemRatingHistory data) {
	textName.setText(CharsStyler.create()
	    .append(data.text + "\n")
	    .append(StatusHelper.Date(data.date).text, 10, 0xFFAAAAAA)
	    .get());
	// The rating is truncated to int only to choose the unit word, so 2.7 picks the 2x form.
	textRating.setText(CharsStyler.create(FormatHelper.INSTANCE.getPrice(data.rating) + "\n")
	    .append(plurals(data.rating.intValue()), 12, 0xFF666666)
	    .get());
    }
}
