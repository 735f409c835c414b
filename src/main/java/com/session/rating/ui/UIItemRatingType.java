/*
 * Row for one rating type showing its name and total points. Tapping the row either sends the
 * history request for the type's id or, when history is already attached, drops it and posts a
 * close event for that id. The row binds to the event bus while attached to a window and unbinds
 * when detached.
 */
package com.session.rating.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.session.core.utils.FormatHelper;
import com.session.core.utils.OnDelayedClick;
import com.session.core.utils.PaintsSessia;
import com.session.rating.DataResultRatingTypes;
import com.session.rating.api.RatingApi;
import com.garraria.EventsUtils;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.shorts.LPR;
import com.garraria.updater.BaseViewItem;

import org.jetbrains.annotations.NotNull;

@SuppressLint("ResourceType")
public class UIItemRatingType extends BaseViewItem<DataResultRatingTypes.DataRatingType> implements EventsUtils.EventHandler {
    TextView textName, textRating;
    DataResultRatingTypes.DataRatingType data;

    public UIItemRatingType(Context context) {
	super(context);
	textRating = new TextView(context);
	PaintsSessia.SetText(textRating, 14, 0xFF3ABE07);
	// The literal id 1 anchors textName leftOf this view.
	textRating.setId(1);
	addView(textRating, LPR.createWrap().right().centerV().marginRight(RealSizes.d16).get());

	textName = new TextView(context);
	PaintsSessia.SetBlack(textName, 16);
	addView(textName, LPR.createMW().leftOf(1).centerV().marginLeft(RealSizes.d16).get());
	setOnClickListener(new OnDelayedClick() {

	    @Override
	    public void onDelayClick() {
		// With no history attached the tap requests it; otherwise the history is cleared first and
		// then UIScreenRating's close event carries the type id.
		if (data.history == null) {
		    RatingApi.INSTANCE.getRatingHistory().Send(data.id);
		} else {
		    data.history = null;
		    EventsUtils.Event(UIScreenRating.RequestCloseType, data.id);
		}
	    }
	});
    }

    /**
     * Same unit-word rule as the history rows: 1x for counts ending in 1 except 11, 2x for endings
     * 2–4 except 12–14, 5x otherwise, e.g. 23 → 2x and 113 → 5x.
     */
    private String plurals(int i) {
	String getManString;

	if (i == 0) return ScreenUtils.getStr("points_count_5x");
	int mod100 = Math.abs(i) % 100;
	int mod10 = mod100 % 10;
	if (mod100 > 10 && mod100 < 20) return ScreenUtils.getStr("points_count_5x");

	if (mod10 > 1 && mod10 < 5) getManString = ScreenUtils.getStr("points_count_2x");
	else if (mod10 == 1)
	    getManString = ScreenUtils.getStr("points_count_1x");
	else
	    getManString = ScreenUtils.getStr("points_count_5x");

	return getManString;
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	// Pairs with Unbind in onDetachedFromWindow, so the row stays registered only while attached.
	EventsUtils.Bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	EventsUtils.Unbind(this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// Row height is fixed at d60 whatever the parent asks.
	super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d60, MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(DataResultRatingTypes.DataRatingType data) {
	this.data = data;
	textName.setText(data.name);
	// A null total sets empty text, clearing any value left from a previous item in a reused row.
	if (data.total != null) {
	    textRating.setText(FormatHelper.INSTANCE.getPrice(data.total) + " " + plurals(data.total.intValue()));
	} else
	    textRating.setText("");
    }

    @Override
    public void handle(@NotNull Integer type, Object info) {

    }
}
