/*
 * Screen for closing a task event: it loads event types, the event and contacts through one
 * ThreeRequest, then lists the event's title, people and one check option per closable type, plus
 * a reject option when the event allows it. The continue button either rejects or sends a close
 * with the chosen type. When that type requires a date, it first collects a date, and a time if a
 * picker helper exists. After the server call, the event list is refetched and EventActions
 * decides whether to navigate back or only drop this screen from the stack.
 */
package com.session.tasks.ui.screen;

import android.content.Context;
import android.view.View;

import com.session.core.AppConst;
import com.session.core.Events;
import com.session.core.data.DataResultContacts;
import com.session.core.dialog.ICallbackResult;
import com.session.core.dialog.ProgressDialogView;
import com.session.core.interfaces.IApiHelperKt;
import com.session.core.interfaces.ICoreUiHelperKt;
import com.session.core.interfaces.IPickerHelper;
import com.session.core.ui.BaseRequestScreen;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.IScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.tasks.EventActions;
import com.session.tasks.api.RequestEvent;
import com.session.tasks.api.RequestEventTypes;
import com.session.tasks.api.RequestEvents;
import com.session.tasks.data.DataItemCheck;
import com.session.tasks.data.DataItemTitleImage;
import com.session.tasks.data.DataResultEventTypes;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.ui.UIButtonWrapper;
import com.session.tasks.ui.UIItemCheck;
import com.garraria.AnimationUtils;
import com.garraria.EventsUtils;
import com.garraria.RealSizes;
import com.garraria.ScreenUtils;
import com.garraria.modules.Helpers;
import com.garraria.recycle.DataItemSpace;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.DataThreeRequest;
import com.garraria.updater.Request;
import com.garraria.updater.ThreeRequest;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class UIScreenEventClose
        extends BaseRequestScreen<DataThreeRequest<DataResultEventTypes, DataResultEvents.DataEvent, DataResultContacts>>
        implements IScreen, IScreenGetUrl {
    Integer eventId;
    UIButtonWrapper button;
    UIArrayRecycle listView;
    DataResultEvents.DataEvent event;
    DataResultEventTypes types;
    /**
     * Number of check options that map to event types; an option at this index is the reject
     * entry.
     */
    int typeCount = 0;
    /**
     * May be null; in that case the time step is skipped and the calendar date is used as is.
     */
    IPickerHelper picker = Helpers.get(IPickerHelper.class);
    /**
     * Chooses the navigation after a close: back to top or one step back.
     */
    boolean toTop;

    public UIScreenEventClose(Context context) {
        super(context);
        setBackgroundColor(-656641);
    }

    public UIScreenEventClose(Context context, Integer eventID, DataResultEvents.DataEvent event, boolean toTop) {
        this(context);
        setData(eventID, event, toTop);
    }

    public void setData(DataResultEvents.DataEvent event) {
        // Uses the event's own id and always returns to top.
        setData(event.id, event, true);
    }

    public void setData(Integer eventID, DataResultEvents.DataEvent event, boolean toTop) {
        this.eventId = eventID;
        this.event = event;
        this.toTop = toTop;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Loads event types, the event and contacts together; getArgs supplies one argument per
     * request in that order.
     */
    ThreeRequest<DataResultEventTypes, DataResultEvents.DataEvent, DataResultContacts> request2
            = new ThreeRequest<>("EventCloseRequest", RequestEventTypes.INSTANCE, RequestEvent.INSTANCE, IApiHelperKt.getApi().getContactsApi().getRequestContacts(), true, false);

    @Override
    public void onSetValue(DataThreeRequest<DataResultEventTypes, DataResultEvents.DataEvent, DataResultContacts> data) {
        types = data.getData1();
        event = data.getData2();
        // The list and button are created only on the first result; later results only refill the
        // adapter.
        if (listView == null) {
            addView(listView = new UIArrayRecycle(getContext()), LPR.create().marginBottom(AppConst.HeightButton).get());
            addView(button = new UIButtonWrapper(getContext()), LPR.createMW().bottom().get());
            button.setText(ScreenUtils.getStr("continue_"));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is an index among the check items; with three event-type options,
                    // index 3 is the reject entry.
                    int selection = UIItemCheck.getSelection(listView);
                    if (selection == typeCount) {
                        sendReject();
                    } else {
                        DataResultEventTypes.DataResultEventType selected_type =
                                getSelectedType();
                        // A required date first opens the calendar, then a time picker, and
                        // sendEvent runs only after the time is set.
                        if (selected_type.date_from_required) {
                            ICoreUiHelperKt.getCoreUi().showDialogCalendar(getContext(), null, (date) -> {
                                callDate = date;
                                // Without a picker, onPickTime merges the calendar date with
                                // itself, keeping the calendar's hour and minute.
                                if (picker != null)
                                    picker.showTimeDialog(getContext());
                                else
                                    onPickTime(date);
                                return Unit.INSTANCE;
                            });
                        } else
                            sendEvent();
                    }
                }
            });
            AnimationUtils.fadein(listView, 300);
        }

        ArrayList<Object> objects = new ArrayList<>();
        objects.add(new DataItemTitleImage(event.event_type.name, event.event_type.background_image));
        // Only one person source is shown: person_b if present, else every person_c entry, else
        // person_a.
        if (event.person_b != null) {
            objects.add(event.person_b);
        } else if (event.person_c != null) {
            for (DataResultEvents.DataEventPerson w : event.person_c)
                objects.add(w);
        } else if (event.person_a != null) {
            objects.add(event.person_a);
        }
        objects.add(new DataItemSpace(RealSizes.intSize4));
        // True until the first option is added, so only the first option starts checked.
        boolean set = true;
        // Reset on each refill so it matches the options just built.
        typeCount = 0;
        for (DataResultEventTypes.DataResultEventType type : types.eventTypes) {
            if (type.isEvent()) {
                ++typeCount;
                objects.add(new DataItemCheck(type.getName(), set));
                set = false;
            }
        }
        // Reject is added after the type options, which puts it at index typeCount.
        if (event.canReject()) {
            objects.add(new DataItemCheck(ScreenUtils.getStr("event_close_reject"), set));
            set = false;
        }
        // With no options at all, set stays true and the button is disabled.
        button.setEnabled(!set);
        listView.setAdapter(objects);

    }

    /**
     * Sends the close with the selected type's id and callDate, then refetches the events list
     * before navigating.
     */
    private void sendEvent() {
        DataResultEventTypes.DataResultEventType selected_type = getSelectedType();
        ProgressDialogView.send(getContext(), ScreenUtils.getStr("event_closing"),
                RequestEvent.INSTANCE,
                new Object[]{event.id, RequestEvent.ActionClose, null, selected_type.id, callDate}, new ICallbackResult<DataResultEvents.DataEvent>() {
                    @Override
                    public void onComplete(DataResultEvents.DataEvent data) {
                        // The list is reloaded before navigating, so screens underneath see the
                        // closed event.
                        ProgressDialogView.send(getContext(), ScreenUtils.getStr("event_getting"), RequestEvents.INSTANCE, Request.EmptyArgs,
                                new ICallbackResult<DataResultEvents>() {
                                    @Override
                                    public void onComplete(DataResultEvents data2) {
                                        // When CheckForClose returns false, this screen navigates
                                        // back itself; otherwise it is only removed from the
                                        // stack.
                                        if (!EventActions.CheckForClose(getContext(), toTop)) {
                                            if (toTop)
                                                EventsUtils.Event(Events.INSTANCE.getRequestBackToTop());
                                            else
                                                EventsUtils.Event(Events.INSTANCE.getRequestBack());
                                        } else
                                            EventsUtils.Event(Events.INSTANCE.getRequestRemoveFromStack(), UIScreenEventClose.this);
                                    }
                                });
                    }
                });
    }

    /**
     * Same flow as sendEvent, but it sends the reject arguments and no type or date.
     */
    private void sendReject() {
        ProgressDialogView.send(getContext(), ScreenUtils.getStr("event_closing"),
                RequestEvent.INSTANCE,
                RequestEvent.ArgsReject(event.id), new ICallbackResult<DataResultEvents.DataEvent>() {
                    @Override
                    public void onComplete(DataResultEvents.DataEvent data) {
                        ProgressDialogView.send(getContext(), ScreenUtils.getStr("event_getting"), RequestEvents.INSTANCE, Request.EmptyArgs,
                                new ICallbackResult<DataResultEvents>() {
                                    @Override
                                    public void onComplete(DataResultEvents data2) {
                                        if (!EventActions.CheckForClose(getContext(), toTop)) {
                                            if (toTop)
                                                EventsUtils.Event(Events.INSTANCE.getRequestBackToTop());
                                            else
                                                EventsUtils.Event(Events.INSTANCE.getRequestBack());
                                        } else
                                            EventsUtils.Event(Events.INSTANCE.getRequestRemoveFromStack(), UIScreenEventClose.this);
                                    }
                                });
                    }
                });
    }

    /**
     * Keeps the year, month and day of callDate and takes hour and minute from date; for example,
     * a callDate of day 5 at 00:00 and a picked time of 14:30 give day 5 at 14:30.
     */
    private void onPickTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(callDate);
        Calendar picked = Calendar.getInstance();
        picked.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, picked.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, picked.get(Calendar.MINUTE));

        callDate = calendar.getTime();
        sendEvent();
    }

    /**
     * Date sent with a close; it is set only by the calendar callback and by onPickTime.
     */
    Date callDate;

    /**
     * Walks the types with the same isEvent filter used to build the list, counting selection
     * down; with selection 1, the first event type decrements it to 0 and the second is returned.
     */
    private DataResultEventTypes.DataResultEventType getSelectedType() {
        int selection = UIItemCheck.getSelection(listView);
        for (DataResultEventTypes.DataResultEventType type : types.eventTypes)
            if (type.isEvent() && selection-- == 0)
                return type;
        // Reached when selection points past the type options, for example at the reject entry.
        return null;
    }

    @Override
    public Object[] getArgs() {
        // Arguments in request order: the types request gets the id, the event request gets the
        // cached event with its id when there is one, else just the id, and contacts use
        // cached-or-request parameters.
        return Request.Args(eventId, event != null ? Request.Args(event, eventId) : eventId,
                IApiHelperKt.getApi().getContactsApi().getRequestContacts().getCacheOrRequestParams(false));
    }

    @Override
    public Request<DataThreeRequest<DataResultEventTypes, DataResultEvents.DataEvent, DataResultContacts>> getRequest() {
        return request2;
    }

    @Override
    public ArrayList<DataShellIcon> getIcons() {
        return null;
    }

    @Override
    public String getInAppUrl() {
        // For example, eventId 42 gives "/task/42/close".
        return "/task/" + eventId + "/close";
    }

    @Override
    public String getInAppName() {
        return null;
    }
    @Override
    public String getInAppContent() {
        return null;
    }
    @Override
    public CharSequence getTitle() {
        return ScreenUtils.getStr("event_close_title");
    }

    @Override
    public boolean canNavigateToInAppUrl() {
        return true;
    }
    @Override
    public void handle(@NotNull Integer id, Object data) {
        super.handle(id.intValue(), data);
        // The time picker reports back through this event, with the picked Date as data, which
        // continues the flow started in the button handler.
        if (picker != null && IPickerHelper.Companion.getEventTimeSet() == id)
            onPickTime((Date) data);
    }
}
