/*
 * A "more" row with a fixed height that opens a UIScreenRatingHistoryDetail for the bound item's
 * rating type, posted through the content-UI event. setData only stores the item and the click
 * handler reads it later, so setData must run before the row is clicked.
 */
package com.session.rating.ui;

import android.content.Context;

import com.session.core.Events;
import com.session.core.utils.OnDelayedClick;
import com.session.rating.RatingHistoryMoreItem;
import com.garraria.EventsUtils;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.ui.TextLayout;
import com.garraria.updater.BaseViewItem;

public class UIItemRatingHistoryMore extends BaseViewItem<RatingHistoryMoreItem> {
    TextLayout text;
    RatingHistoryMoreItem data;

    public UIItemRatingHistoryMore(Context context) {
	super(context);
	setBackgroundColor(0xFFF6F6F6);
	text = new TextLayout(context);
	text.set(ScreenUtils.getStr("more"), Paints.GetPaint("OpenSans-Regular.ttf", 14, 0xFF9957EC));
	addView(text, text.getLPR().center().get());
	setOnClickListener(new OnDelayedClick() {
	    @Override
	    public void onDelayClick() {
		// data is read at click time, so the screen opens for whichever item was bound last.
		EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenRatingHistoryDetail(getContext(), data.type));

	    }
	});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// Height is forced to d40 whatever the parent asks; width is measured normally.
	super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d40, MeasureSpec.EXACTLY));
    }

    @Override
    public void setData(RatingHistoryMoreItem data) {
	this.data = data;
    }
}
