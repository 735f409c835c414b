/*
 * Screen listing one rating type's history in a recycling list bound to the shared rating-history
 * request, with the type id as its only argument. It reports "/rating/history/<id>" as its in-app
 * URL and takes its title from the type name. It reloads the list when a pushed-URL event arrives
 * whose URL starts with "/report".
 */
package com.session.rating.ui;

import android.content.Context;

import com.session.core.Events;
import com.session.core.ui.UISessionRequestRecycle;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.BaseScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.rating.DataResultRatingTypes;
import com.session.rating.api.RatingApi;
import com.garraria.CharsStyler;
import com.garraria.shorts.LPR;
import com.garraria.updater.Request;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class UIScreenRatingHistoryDetail extends BaseScreen implements IScreenGetUrl {
    UISessionRequestRecycle listView;
    DataResultRatingTypes.DataRatingType type;

    public UIScreenRatingHistoryDetail(Context context, DataResultRatingTypes.DataRatingType type) {
	super(context);
	setBackgroundColor(0xFFF5FAFF);

	listView = new UISessionRequestRecycle(context);
	addView(listView, LPR.create().get());
	this.type = type;
	// Only the type id is passed; paging arguments are left to the request.
	listView.setData(RatingApi.INSTANCE.getRatingHistory(), Request.Args(type.id));
    }

    @Override
    public boolean canNavigateToInAppUrl() {
	return true;
    }

    @Override
    public ArrayList<DataShellIcon> getIcons() {
	return null;
    }

    @Override
    public String getInAppContent() {
	return null;
    }

    @Override
    public String getInAppName() {
	return null;
    }

    @Override
    public String getInAppUrl() {
	return "/rating/history/" + type.id;
    }

    @Override
    public CharSequence getTitle() {
	// Names longer than 25 characters get an explicit size-16 style; shorter names are returned as
	// plain text.
	if (type.name.length() > 25) return CharsStyler.createWithSize(type.name, 16).get();
	return type.name;
    }

    @Override
    public void handle(@NotNull Integer type, Object info) {
	// Both checks must pass: the event must be the push-URL event, and its info, cast to String,
	// must start with "/report".
	if (Events.INSTANCE.getEventPushUrl() == type)
	    if (((String) info).startsWith("/report"))
		listView.requestUpdate();
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
    }
}
