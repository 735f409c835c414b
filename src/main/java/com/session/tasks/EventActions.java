/*
 * Routes task events to close dialogs and task screens. The two CheckForClose methods scan the
 * cached RequestEvents list and act on the first open, non-rejected event that matches. The two
 * StartTask methods pick a screen by task type and post it through the ToContentUI event.
 * GetUserNameText builds a display name from an event's person fields. The CheckForClose methods
 * read only cached data, so they return false until RequestEvents has a cache.
 */
package com.session.tasks;

import android.content.Context;

import com.session.core.Events;
import com.session.tasks.api.RequestEvents;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.data.DataResultEvents.DataEvent;
import com.session.tasks.data.DataResultEvents.DataEventPerson;
import com.session.tasks.ui.DialogSendCloseEvent;
import com.session.tasks.ui.call.UIScreenCalls;
import com.session.tasks.ui.recordaudio.UIScreenRecordAudio;
import com.session.tasks.ui.screen.UIScreenEventFull;
import com.session.tasks.ui.screen.UIScreenEventUploadPhoto;
import com.session.tasks.ui.screen.UIScreenSalaryRange;
import com.garraria.EventsUtils;
import com.garraria.ScreenUtils;
import com.garraria.parser.ParserUtils.JSONParser;
import com.garraria.strings.TextUtils2;
import com.garraria.updater.DataResultDynamic.DataItemDynamic;
import com.garraria.updater.Request;

import java.util.ArrayList;

public class EventActions {
	/**
	 * Checks for close.
	 *
	 * @return true, if successful
	 */
	public static boolean CheckForClose(Context context, final boolean toTop) {
		// Returns true as soon as the first matching event's dialog is shown, so one call opens at
		// most one dialog. Returns false when there is no cache or no match. The dialog's callback
		// posts RequestBackToTop when toTop is set and RequestBack otherwise.
		Request request = RequestEvents.INSTANCE;
		if (request.hasCache()) {
			for (final DataEvent dataEvent : ((DataResultEvents) request.getCacheData()).events)
				if (dataEvent.isOpen() && !dataEvent.isRejected() && dataEvent.isAskEventForClose()) {
					DialogSendCloseEvent sendCloseEvent = new DialogSendCloseEvent(context);
					sendCloseEvent.setData(null, dataEvent, true, true, toTop, new Runnable() {
						@Override
						public void run() {
							if (toTop)
								EventsUtils.Event(Events.INSTANCE.getRequestBackToTop());
							else
								EventsUtils.Event(Events.INSTANCE.getRequestBack());
						}
					});
					sendCloseEvent.show();
					return true;
				}
		}
		return false;
	}
	
	
	/**
	 * The eventId only gates the scan through hasOKEvent; the loop still checks every cached
	 * event, not just that one. An event asking to be closed gets a dialog with an empty callback
	 * and toTop false. Otherwise an event with subtasks opens UIScreenCalls for its own id. Either
	 * case ends the scan with true.
	 */
	public static boolean CheckForClose(Integer eventId, Context context) {
		Request request = RequestEvents.INSTANCE;
		if (request.hasOKEvent(eventId) && request.hasCache()) {
			for (final DataEvent dataEvent : ((DataResultEvents) request.getCacheData()).events)
				if (dataEvent.isOpen() && !dataEvent.isRejected())
					if (dataEvent.isAskEventForClose()) {
						DialogSendCloseEvent sendCloseEvent = new DialogSendCloseEvent(context);
						sendCloseEvent.setData(null, dataEvent, true, true, false, new Runnable() {
							@Override
							public void run() {
							}
						});
						sendCloseEvent.show();
						return true;
					} else if (dataEvent.hasSubtasks()) {
						EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenCalls.Create(context, dataEvent, null, Request.Args(dataEvent.id)));
						return true;
					}
		}
		return false;
	}

	/**
	 * Opens the screen matching the task type of the event.
	 *
	 * @param eventData the data event
	 */
	public static void StartTask(Context context, DataEvent eventData) {
		// Salary-range, upload-photo and record-audio events open their screen only while the
		// event is open, and do nothing when closed. Any other type opens UIScreenEventFull
		// whether open or not.
		if (eventData.isSalaryRange()) {
			if (eventData.isOpen())
				EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenSalaryRange.Create(context, eventData.id));
		} else if (eventData.isUploadPhoto()) {
			if (eventData.isOpen())
				EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenEventUploadPhoto(context, eventData));
		} else if (eventData.isRecordIndividualGreeting() || eventData.isRecordIndividualScript()) {
			if (eventData.isOpen())
				EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenRecordAudio.Create(context, eventData));
		} else
			EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenEventFull(context, eventData.id, eventData));
	}

	/**
	 * Parses the dynamic item into an event and opens the screen matching its task type.
	 *
	 * @param dataEvent the dynamic data item
	 */
	public static void StartTask(Context context, DataItemDynamic dataEvent) {
		// Parses the item's toString() text into a new DataEvent and stops if ParseText reports
		// failure. The branches below match the DataEvent overload one for one.
		DataEvent dataEvent2 = new DataEvent();
		if (!JSONParser.ParseText(dataEvent2, dataEvent.toString()))
			return;

		if (dataEvent2.isSalaryRange()) {
			if (dataEvent2.isOpen())
				EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenSalaryRange.Create(context, dataEvent2.id));
		} else if (dataEvent2.isUploadPhoto()) {
			if (dataEvent2.isOpen())
				EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenEventUploadPhoto(context, dataEvent2));
		} else if (dataEvent2.isRecordIndividualGreeting() || dataEvent2.isRecordIndividualScript()) {
			if (dataEvent2.isOpen())
				EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenRecordAudio.Create(context, dataEvent2));
		} else
			EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenEventFull(context, dataEvent2.id, dataEvent2));
	}

	/**
	 * Gets the user name text.
	 *
	 * @param dataEvent the data event
	 * @return the user name text
	 */
	public static String GetUserNameText(final DataEvent dataEvent) {
		// Checks person_c first, then person_b, then person_a. A person_c list of A and B gives
		// "A, B". An empty but non-null person_c list yields null without falling back to
		// person_b. person_a yields the string fetched by key "i", not a name, and null results
		// when all three are null.
		String userName = null;
		if (dataEvent.person_c != null) {
			final ArrayList<String> names = new ArrayList<String>();
			for (DataEventPerson person : dataEvent.person_c)
				names.add(person.getName());
			if (names.size() > 0)
				userName = TextUtils2.join(names, ", ");
		} else if (dataEvent.person_b != null)
			userName = dataEvent.person_b.getName();
		else if (dataEvent.person_a != null)
			userName = ScreenUtils.getStr("i");
		return userName;
	}

}
