/*
 * Lets the user pick the contacts for an event. It loads the contact list through the base request
 * screen and shows it as a checkable list: selected contacts come first, then contacts with a
 * profile, then those without, each run grouped under letter titles. Taps toggle a check, or open
 * the contact editor for a contact that is not filled. onSelectionChanged keeps hasSelection and
 * the button's enabled state within the event type's member range. The button either closes a
 * fill-profile event, or saves the selected ids through RequestEvent and then opens
 * UIScreenEventToCall with those ids.
 */
package com.session.tasks.ui.screen;

import android.content.Context;
import android.view.View;

import com.session.core.AppConst;
import com.session.core.Events;
import com.session.core.data.DataItemNoDataFix;
import com.session.core.data.DataItemTitle;
import com.session.core.data.DataResultContacts;
import com.session.core.dialog.AbstractDialogView;
import com.session.core.dialog.DialogSendRequestKt;
import com.session.core.dialog.ICallbackResult;
import com.session.core.dialog.ProgressDialogView;
import com.session.core.interfaces.IAccountHelper;
import com.session.core.interfaces.IApiHelperKt;
import com.session.core.ui.BaseRequestScreen;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.IScreen;
import com.session.core.ui.shell.nav.IScreenFilter;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.core.ui.shell.nav.IScreenOnKeyBack;
import com.session.core.utils.BitmapHelper;
import com.session.core.utils.OnDelayedClick;
import com.session.tasks.api.RequestAudioList;
import com.session.tasks.api.RequestEvent;
import com.session.tasks.data.DataItemContactCheck;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.ui.UIItemContactCheck;
import com.session.tasks.ui.UIButtonWrapper;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.RealSizes;
import com.garraria.modules.Helpers;
import com.garraria.ScreenUtils;
import com.garraria.recycle.DataItemSpace;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.ShortcutBaseT;
import com.garraria.updater.Request;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class UIScreenEventContacts extends BaseRequestScreen<DataResultContacts> implements IScreen, IScreenFilter, IScreenOnKeyBack, IScreenGetUrl {
	ArrayList listCheckable;
	UIButtonWrapper button;
	DataResultContacts value;
	/**
	 * Set by the contact editor callback and cleared by the next onSetValue, which then scrolls
	 * the list back to the top once.
	 */
	boolean needScroll = false;
	/**
	 * Becomes true only after the close dialog is dismissed, so that isBlockBack stops
	 * intercepting back presses.
	 */
	boolean canBackToTop = false;
	/**
	 * Recomputed by onSelectionChanged; it is true only when the selection count lies inside the
	 * event type's from..to range.
	 */
	boolean hasSelection = false;
	/**
	 * onSetValue may replace this with a newer cached copy of the same event.
	 */
	DataResultEvents.DataEvent event;

	UIArrayRecycle listView;

	public UIScreenEventContacts(Context context, DataResultEvents.DataEvent event) {
		super(context);
		setBackgroundColor(0xffF5FAFF);
		setNeedFirstRequest(false);
		setEveryAttachFirst(true);

		this.event = event;

		// The bottom margin equals the button height, so the last rows are not hidden behind the
		// button.
		addView(listView = new UIArrayRecycle(context), LPR.create().marginBottom(AppConst.HeightButton).get());
		listView.setOnlyChangeAll(true);
		listView.setOnItemClick(new UIArrayRecycle.ItemClickListener() {
			@Override
			public void onClick(View view, int position, Object item) {
				if (!(item instanceof DataItemContactCheck))
					return;

				final DataItemContactCheck data = (DataItemContactCheck) item;
				// For fill-profile events a checked contact cannot be unchecked, so the chosen set
				// can only grow.
				if (data.isChecked) {
					if (event.isFillProfile())
						return;

					data.isChecked = !data.isChecked;
					data.timestamp = System.currentTimeMillis();
					listView.update(item);
					onSelectionChanged(UIItemContactCheck.getSelections(listView));
				} else if (data.contact.isFilled()) {
					data.isChecked = !data.isChecked;
					data.timestamp = System.currentTimeMillis();
					listView.update(item);
					onSelectionChanged(UIItemContactCheck.getSelections(listView));
				} else {
					IAccountHelper accountHelper = Helpers.get(IAccountHelper.class);
					if (accountHelper != null)
						accountHelper.openEditContact(getContext(), data.contact.id, new Function0<Unit>() {
							@Override
							public Unit invoke() {
								data.isChecked = true;
								data.timestamp = System.currentTimeMillis();
								data.contact.filled = 1;
								needScroll = true;
								return null;
							}
						});
				}
			}
		});

		addView(button = new UIButtonWrapper(context), LPR.createMW().bottom().get());
		// The button stays hidden until onSetValue receives at least one contact.
		button.setVisibility(INVISIBLE);
		if (event.isFillProfile())
			button.setText(ScreenUtils.getStr("event_closing"));
		else
			button.setText(ScreenUtils.getStr("continue_"));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recomputes hasSelection from the list, so the check below never uses a stale
				// value.
				onSelectionChanged(UIItemContactCheck.getSelections(listView));
				if (!hasSelection) {
					// Builds the hint from the member range. For example, from null and to 5 gives
					// "...: 1-5", and from 0 with to null gives "...: 1". A from of 0 is raised to
					// 1.
					int toCount = Integer.MAX_VALUE;
					if (event.event_type.member_count_to != null)
						toCount = event.event_type.member_count_to;

					int fromCount = 1;
					if (event.event_type.member_count_from != null)
						fromCount = event.event_type.member_count_from;

					if (fromCount == 0)
						fromCount = 1;

					ShortcutBaseT.show(ScreenUtils.getStr("event_contacts_need") + ": " + fromCount + (event.event_type.member_count_to != null ? "-" + toCount : ""));
					return;
				}
				// Fill-profile events are closed here rather than saved with a contact list.
				if (event.isFillProfile()) {
					closeFillProfileEvent();
					return;
				}

				final ArrayList ids = UIItemContactCheck.getSelections(listView);
				// Navigation to the call setup screen happens only inside onComplete, after the
				// save succeeds; it passes the same ids that were saved.
				ProgressDialogView.send(getContext(), ScreenUtils.getStr("event_saving"), RequestEvent.INSTANCE, new Object[]{event.id, null, ids, null}, new ICallbackResult<DataResultEvents.DataEvent>() {
					@Override
					public void onComplete(DataResultEvents.DataEvent value) {
						UIScreenEventToCall.CallParams param = new UIScreenEventToCall.CallParams();
						param.event = UIScreenEventContacts.this.event;
						param.contactIds = ids;
						UIScreenEventToCall screenToCall = new UIScreenEventToCall(getContext());
						screenToCall.setData(param);
						EventsUtils.Event(Events.INSTANCE.getToContentUI(), screenToCall);
					}
				});
			}
		});

		setOnClickListener(new OnDelayedClick() {
			@Override
			public void onDelayClick() {

			}
		});

		// Requests the event's audio list up front, because UIScreenEventToCall reads it from the
		// RequestAudioList cache.
		RequestAudioList.INSTANCE.Send(event.id);
	}

	private void closeFillProfileEvent() {
		// The result value is ignored and only the dialog's close matters. canBackToTop is set
		// before the back-to-top event so that isBlockBack lets that navigation through.
		DialogSendRequestKt.showProgress(RequestEvent.INSTANCE, RequestEvent.ArgsClose(event.id, 22), new Function1<DataResultEvents.DataEvent, Unit>() {
			@Override
			public Unit invoke(DataResultEvents.DataEvent value) {
				return null;
			}
		}).setCloseCallback(new AbstractDialogView.ICloseCallback() {
			@Override
			public void onClose() {
				canBackToTop = true;
				EventsUtils.Event(Events.INSTANCE.getRequestBackToTop());
			}
		});

	}

	/**
	 * Adds a placeholder contact, with an empty device id and phone, for each event person missing
	 * from the contact list, so those people can still be listed and preselected. The list is
	 * re-sorted only when something was added.
	 */
	public void addContactsIfNeed(DataResultContacts value, ArrayList<DataResultEvents.DataEventPerson> person_c) {
		boolean addedContact = false;
		value.createContacts();
		for (DataResultEvents.DataEventPerson personC : person_c) {
			if (value.getContact(personC.id) == null) {
				DataResultContacts.DataContact dataContact = new DataResultContacts.DataContact();
				dataContact.id = personC.id;
				dataContact.id_in_device = "";
				dataContact.name = personC.name;
				dataContact.surname = personC.surname;
				dataContact.phone = "";
				value.contacts.add(dataContact);
				addedContact = true;
			}
		}

		if (addedContact) {
			value.sortContacts();
		}
	}

	@Override
	public Object[] getArgs() {
		return Request.Args(false);
	}

	@Override
	public String getInAppUrl() {
		// For example, event id 42 gives "/task/42/contacts".
		return "/task/" + event.id + "/contacts";
	}

	@Override
	public Request<DataResultContacts> getRequest() {
		return IApiHelperKt.getApi().getContactsApi().getRequestContacts();
	}

	@Override
	public CharSequence getTitle() {
		return ScreenUtils.getStr("contacts");
	}

	@Override
	public void handle(Integer event, Object value) {
		super.handle(event.intValue(), value);

		// Rebuilds only when the contacts request reports success and its cached data is a
		// different object from the one shown. Comparing by reference avoids rebuilding the list
		// for data it already shows.
		if (IApiHelperKt.getApi().getContactsApi().getRequestContacts().hasOKEvent(event) && this.value != IApiHelperKt.getApi().getContactsApi().getRequestContacts().getCacheData()) {
			onSetValue(IApiHelperKt.getApi().getContactsApi().getRequestContacts().getCacheData());
		}
	}

	@Override
	public boolean isBlockBack() {
		// Back is intercepted only for a fill-profile event that has a valid selection and whose
		// close dialog has not yet finished; in that case it triggers the close.
		if (event.isFillProfile() && hasSelection && !canBackToTop) {
			closeFillProfileEvent();
			return true;
		}

		return false;
	}

	/**
	 * With from 2 and to 4, three selections make hasSelection true and one makes it false. A null
	 * from is treated as 1 and a null to as no upper limit.
	 */
	public void onSelectionChanged(ArrayList<Integer> selections) {
		int selectionCount = selections.size();
		int toCount = Integer.MAX_VALUE;
		if (event.event_type.member_count_to != null)
			toCount = event.event_type.member_count_to;

		int fromCount = 1;
		if (event.event_type.member_count_from != null)
			fromCount = event.event_type.member_count_from;

		if (fromCount == 0)
			fromCount = 1;

		if (fromCount <= selectionCount && selectionCount <= toCount)
			hasSelection = true;
		else
			hasSelection = false;

		button.setEnabled(hasSelection);
	}

	@Override
	public void setFilter(String filter) {
		if (filter == null)
			listView.setFilter(null);
		else {
			final String myFilter = filter.toLowerCase();
			listView.setFilter(new UIArrayRecycle.ItemFilter() {
				@Override
				public boolean isFilterOk(List items, Object item) {
					// Checked contacts always pass the filter, so selections stay visible. When a
					// title or spacer arrives and the last kept item is a title, that earlier
					// title is removed, which drops headers left with no matching contacts.
					if (item instanceof DataItemContactCheck) {
						DataItemContactCheck contact = (DataItemContactCheck) item;
						if (contact.isChecked == true || UIArrayRecycle.TextMatcher.isContains(contact.contact.getName(), myFilter))
							return true;
						else
							return false;
					} else if (item instanceof DataItemTitle) {
						int count = items.size();
						if (count > 0) {
							if (items.get(count - 1) instanceof DataItemTitle)
								items.remove(count - 1);
						}
					} else if (item instanceof DataItemSpace) {
						int count = items.size();
						if (count > 0) {
							if (items.get(count - 1) instanceof DataItemTitle)
								items.remove(count - 1);
						}
					}

					return true;
				}
			});
		}
	}

	@Override
	public void onSetValue(DataResultContacts value) {
		// With no contacts only a no-data row is shown, and the button's visibility is left
		// unchanged.
		if (value.contacts == null || value.contacts.size() == 0) {
			ArrayList noContacts = new ArrayList();
			noContacts.add(new DataItemNoDataFix(ScreenUtils.getStr("no_contacts")));
			listView.setAdapter(noContacts);
		} else {
			DataItemContactCheck.nextTimestamp = 0L;
			DataResultEvents.DataEvent dataEvent = null;
			boolean isFillProfile = event.isFillProfile();

			button.setVisibility(VISIBLE);
			ArrayList<Integer> selections = new ArrayList<>();
			boolean firstSetValue = false;
			// On later calls the current checks in the list are kept; on the first call the
			// selections are seeded from the event.
			if (this.value != null) {
				selections = UIItemContactCheck.getSelections(listView);
			} else {
				firstSetValue = true;
			}

			this.value = value;
			dataEvent = RequestEvent.INSTANCE.getCacheData(event.id);
			// The cached event replaces the field only if its id matches; a mismatch is logged and
			// the old event is kept.
			if (dataEvent != null) {
				if (dataEvent.id.equals(event.id))
					event = dataEvent;
				else
					Logger.send("event_id##" + event.id + "!=" + dataEvent.id);
			}

			if (firstSetValue) {
				// Event persons are added as contacts if missing and preselected, but only on the
				// first load.
				if (event.isAC() && event.person_c != null) {
					addContactsIfNeed(this.value, event.person_c);
					for (DataResultEvents.DataEventPerson page_c : event.person_c) {
						selections.add(page_c.id);
					}
				}
			}

			// Selection state is computed before the loops below append ids to selections, so
			// those ids never count toward hasSelection.
			onSelectionChanged(selections);
			// the new check items get the previous list
			ArrayList previousList = this.listCheckable;
			this.listCheckable = new ArrayList();
			// The starting value that the first contact's letter is compared against.
			char titleChar = '1';
			this.value.sortContacts();
			ArrayList<DataResultContacts.DataContact> array = this.value.contacts;

			// Selected contacts go first, in selection order; an id with no matching contact is
			// skipped.
			for (Integer contactId : selections) {
				for (DataResultContacts.DataContact contact : array) {
					if (contact.id.equals(contactId)) {
						listCheckable.add(new DataItemContactCheck(contact, true, previousList));
						break;
					}
				}
			}

			boolean hasTitle = false;
			// Places the filled, unselected contacts. Each placed id is added to selections only
			// as a marker so that the next loop skips it. For fill-profile events these contacts
			// are neither titled nor listed.
			for (DataResultContacts.DataContact contact : array) {
				if (selections.contains(contact.id))
					continue;

				if (!contact.isFilled())
					continue;

				if (!isFillProfile && hasTitle == false) {
					listCheckable.add(new DataItemTitle(ScreenUtils.getStr("contacts_with_profile"), RealSizes.d37, 12, 0xffEFE7F5, 0xff9266E4));
					hasTitle = true;
				}
				char c = BitmapHelper.extractChar(contact.getName());
				if (titleChar != c) {
					if (!isFillProfile)
						listCheckable.add(new DataItemTitle(c + "", RealSizes.d37, 14));
					titleChar = c;
				}

				selections.add(contact.id);
				if (!isFillProfile)
					listCheckable.add(new DataItemContactCheck(contact, false, previousList));
			}

			// Resets the header state so the next section gets its own section title and letter
			// titles.
			hasTitle = false;
			titleChar = '1';

			// Lists the remaining, unfilled contacts. Letter titles are added here even for
			// fill-profile events.
			for (DataResultContacts.DataContact contact : array) {
				if (selections.contains(contact.id))
					continue;

				if (!isFillProfile && hasTitle == false) {
					listCheckable.add(new DataItemTitle(ScreenUtils.getStr("contacts_without_profile"), RealSizes.d37, 12, 0xffEFE7F5, 0xff9266E4));
					hasTitle = true;
				}
				char c = BitmapHelper.extractChar(contact.getName());

				if (titleChar != c) {
					listCheckable.add(new DataItemTitle(c + "", RealSizes.d37, 14));
					titleChar = c;
				}
				listCheckable.add(new DataItemContactCheck(contact, false, previousList));
			}

			listView.setAdapter(this.listCheckable);

			if (needScroll) {
				needScroll = false;
				listView.scrollToPositionWithOffset(0, 0, false);
			}
		}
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
	public CharSequence getPlaceholder() {
		return null;
	}
}
