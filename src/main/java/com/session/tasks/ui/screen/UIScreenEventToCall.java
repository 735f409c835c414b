/*
 * Shows the contacts chosen for an event, each with an audio selection, and starts the calls. A
 * MultiRequest loads the contacts and the event's audio list, and onSetValue reads both caches to
 * build a description, a title and one row per contact. setData must run before requests or
 * clicks, because getArgs, onSetValue and the button all read param.event. The button checks the
 * subscription budget, refreshes the event from the cache, and opens UIScreenCalls. It passes
 * either just the event id when subtasks exist, or arguments that create subtasks with the chosen
 * audio or script ids.
 */
package com.session.tasks.ui.screen;

import android.content.Context;
import android.view.View;

import com.session.core.AppConst;
import com.session.core.BaseApp;
import com.session.core.Events;
import com.session.core.data.DataItemTitle;
import com.session.core.data.DataResultContacts;
import com.session.core.interfaces.IApiHelperKt;
import com.session.core.interfaces.IBillingHelper;
import com.session.core.ui.BaseRequestScreen;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.IScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.tasks.api.RequestAudioList;
import com.session.tasks.api.RequestEvent;
import com.session.tasks.data.DataItemContactWithAudio;
import com.session.tasks.data.DataResultAudioList;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.data.DescriptionItem;
import com.session.tasks.ui.call.UIScreenCalls;
import com.session.tasks.ui.UIButtonWrapper;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.modules.Helpers;
import com.garraria.ScreenUtils;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.DataMultiRequest;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.MultiRequest;
import com.garraria.updater.Request;

import java.util.ArrayList;

public class UIScreenEventToCall extends BaseRequestScreen<DataMultiRequest> implements IScreen, IScreenGetUrl {
	/**
	 * Combines the contacts request with the audio list request, so onSetValue runs once both are
	 * available.
	 */
	Request request = new MultiRequest("UIEventToCallRequest", IApiHelperKt.getApi().getContactsApi().getRequestContacts(), RequestAudioList.INSTANCE);
	UIArrayRecycle listView;
	UIButtonWrapper button;
	CallParams param;

	/**
	 * Carries the event and the chosen contact ids from the contact selection screen to this one.
	 */
	public static class CallParams {
		public DataResultEvents.DataEvent event;
		public ArrayList<Integer> contactIds;

		public CallParams() {

		}

		public CallParams(DataResultEvents.DataEvent event, ArrayList<Integer> contactIds) {
			super();
			this.event = event;
			this.contactIds = contactIds;
		}

	}

	public UIScreenEventToCall(Context context) {
		super(context);
		setNeedFirstRequest(false);
		setBackgroundColor(0xffF5FAFF);

		addView(listView = new UIArrayRecycle(context), LPR.create().marginBottom(AppConst.HeightButton).get());
		addView(button = new UIButtonWrapper(getContext()), LPR.createMW().bottom().get());
		button.setText(ScreenUtils.getStr("make_call"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					IBillingHelper billingHelper = Helpers.get(IBillingHelper.class);
					if (billingHelper != null) {
						DataResultDynamic value = billingHelper.getSubscriptionApi().getCacheData();
						if (value != null) {
							Integer amount = value.getInteger(null, "budget_amount");
							// A budget below 10 with an activity present shows the no-sessions
							// dialog and stops. Exceptions from the billing lookup are swallowed,
							// so a billing failure does not block the call.
							if (amount != null && amount < 10 && BaseApp.getCurrentActivity() != null) {
								billingHelper.getSubscriptionHelper().dialogNoSessionsForCall();
								return;
							}
						}
					}
				} catch (Exception ex) {

				}

				// Uses the cached event only when its id matches; otherwise it logs the mismatch
				// and keeps the one passed in.
				if (RequestEvent.INSTANCE.hasCache(param.event.id)) {
					DataResultEvents.DataEvent event = RequestEvent.INSTANCE.getCacheData(param.event.id);
					if (event.id.equals(param.event.id))
						param.event = event;
					else
						Logger.send("event_id##" + param.event.id + "!=" + event.id);
				}

				// When subtasks already exist, no creation arguments are passed.
				if (param.event.hasSubtasks()) {
					EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenCalls.Create(getContext(), param.event, null, new Object[]{param.event.id}));
				} else {
					ArrayList audioIds = new ArrayList();
					ArrayList userScripts = new ArrayList();
					for (Object item : listView.getAdapter()) {
						if (item instanceof DataItemContactWithAudio) {
							DataItemContactWithAudio itemCall = (DataItemContactWithAudio) item;
							// Builds two lists, audioIds and userScripts, in adapter order with
							// one slot per contact row. Id 0 puts null in both, a user script goes
							// only into userScripts, and any other audio goes only into audioIds.
							// For example, audio 7 gives [7] and [null].
							DataResultAudioList.DataResultAudio audio = itemCall.audioList.items.get(itemCall.selection);
							Integer id = audio.id;
							if (id.equals(0)) {
								audioIds.add(null);
								userScripts.add(null);
							} else if (audio.isUserScript) {
								audioIds.add(null);
								userScripts.add(id);
							} else {
								audioIds.add(id);
								userScripts.add(null);
							}
						}
					}
					// Slots 3 to 5 are left null; slot 2 carries the contact ids from the previous
					// screen.
					Object[] argsContextData = new Object[8];
					argsContextData[0] = param.event.id;
					argsContextData[1] = RequestEvent.ActionCreateSubtasks;
					argsContextData[2] = param.contactIds;
					argsContextData[3] = null;
					argsContextData[4] = null;
					argsContextData[5] = null;
					argsContextData[6] = audioIds;
					argsContextData[7] = userScripts;

					Object[] argsContextUrl = new Object[1];
					argsContextUrl[0] = param.event.id;

					View screen = UIScreenCalls.Create(getContext(), param.event, argsContextData, argsContextUrl);
					EventsUtils.Event(Events.INSTANCE.getToContentUI(), screen);
				}
			}
		});
	}

	@Override
	public Object[] getArgs() {
		// Throws if param is not set, because param.event is dereferenced.
		return Request.Args(IApiHelperKt.getApi().getContactsApi().getRequestContacts().getCacheOrRequestParams(false), RequestAudioList.INSTANCE.getCacheOrRequestParams(param.event.id));
	}

	@Override
	public String getInAppUrl() {
		CallParams param = this.param;
		if (param != null && param.event != null) {
			// For example, event id 42 gives "/task/42/setup"; without an event the path contains
			// "null".
			return "/task/" + this.param.event.id + "/setup";
		}
		return "/task/null/setup";
	}

	@Override
	public Request<DataMultiRequest> getRequest() {
		return request;
	}

	@Override
	public CharSequence getTitle() {
		return ScreenUtils.getStr("task");
	}

	@Override
	public void handle(Integer event, Object value) {
		super.handle(event.intValue(), value);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		try {
			IBillingHelper billingHelper = Helpers.get(IBillingHelper.class);
			// Refreshes the subscription on every attach so that the budget check reads recent
			// data. A missing helper causes an exception, which is caught and ignored.
			billingHelper.getSubscriptionApi().Send();
		} catch (Exception ex) {

		}
	}

	public void setData(CallParams value) {
		this.param = value;
	}

	@Override
	public void onSetValue(DataMultiRequest value) {
		// Contacts are taken from the cache by the chosen ids. If the audio list is not cached,
		// the list is left unchanged.
		ArrayList<DataResultContacts.DataContact> users = IApiHelperKt.getApi().getContactsApi().getRequestContacts().getCacheData().getContacts(param.contactIds);
		DataResultAudioList list = RequestAudioList.INSTANCE.getCacheData(param.event.id);
		if (list == null || list.items == null)
			return;

		ArrayList array = new ArrayList();
		array.add(new DescriptionItem(ScreenUtils.getStr("call_info")));
		array.add(new DataItemTitle(ScreenUtils.getStr("call_active").toUpperCase()));
		for (DataResultContacts.DataContact contact : users) {
			array.add(new DataItemContactWithAudio(contact, list));
		}
		listView.setAdapter(array);
	}

	/**
	 * Equivalent to the one-argument constructor followed by setData.
	 */
	public UIScreenEventToCall(Context context, CallParams param) {
		this(context);
		setData(param);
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
}
