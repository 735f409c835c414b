/*
 * Screen for an ongoing call tied to one event. A paired request loads statuses and contacts, and
 * then the screen shows a list of call statuses that refreshes every 2 seconds, with an end-call
 * button. A task that runs once a second while the screen is active does one thing at a time. It
 * first sends a pending create-subtasks request, then a pending call request, and only then
 * fetches events queued for update, opens a close screen for an event that needs closing, asks for
 * subtasks once the call is complete, and opens the results screen when no subtask needs closing.
 * handle takes request results delivered as activity events and fills the state that the task
 * reads, and isDialogActive keeps the task from opening a second screen or dialog.
 */
package com.session.tasks.ui.call;

import android.content.Context;
import android.view.View;

import com.session.core.AppConst;
import com.session.core.Events;
import com.session.core.data.DataResultContacts;
import com.session.core.dialog.AbstractDialogView;
import com.session.core.dialog.DialogMessage;
import com.session.core.dialog.DialogSendRequestKt;
import com.session.core.interfaces.IApiHelperKt;
import com.session.core.ui.BaseRequestScreen;
import com.session.core.ui.UIScreenError;
import com.session.core.ui.UISessionRequestRecycle;
import com.session.core.ui.UIShell;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.IScreen;
import com.session.core.ui.shell.nav.IScreenGetUrl;
import com.session.core.ui.shell.nav.UIBaseNavShell;
import com.session.core.ui.shell.nav.UINavShell;
import com.session.core.utils.ViewHelper;
import com.session.tasks.api.CallsApi;
import com.session.tasks.api.RequestCallStatus;
import com.session.tasks.api.RequestEvent;
import com.session.tasks.api.RequestEventsByParent;
import com.session.tasks.api.RequestStatuses;
import com.session.tasks.data.DataResultCallStatus;
import com.session.tasks.data.DataResultEvents;
import com.session.tasks.data.DataResultStatuses;
import com.session.tasks.ui.UIButtonWrapper;
import com.session.tasks.ui.screen.UIScreenEventClose;
import com.session.tasks.ui.screen.UIScreenEventResults;
import com.garraria.AbstractActivity;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.RepeatingTask;
import com.garraria.ScreenUtils;
import com.garraria.recycle.UIRequestRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.DataPairRequest;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.PairRequest;
import com.garraria.updater.Request;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class UIScreenCalls extends BaseRequestScreen<DataPairRequest<DataResultStatuses, DataResultContacts>> implements IScreen, AbstractActivity.ActivityHandler, IScreenGetUrl {

    UIButtonWrapper button;
    UIShell shell;
    UISessionRequestRecycle listView;
    DataResultEvents.DataEvent event;
    /**
     * Ids listed here are never queued by maybeAddId.
     */
    ArrayList<Integer> completedEvents = new ArrayList<>();
    /**
     * Queue of event ids to fetch: the task requests the head, and handle removes it when that
     * event's result arrives.
     */
    ArrayList<Integer> needUpdateEvent = new ArrayList<>();
    /**
     * Event fetched for the head of the queue and waiting for its close check; the task clears it
     * when it needs no close, and reattaching clears it too.
     */
    DataResultEvents.DataEvent eventCurrent;
    /**
     * Becomes false when a call status reports complete, which lets the task start asking for
     * subtasks.
     */
    boolean isActive = true;
    /**
     * True while a dialog or follow-up screen opened from here is showing, so the task opens no
     * second one.
     */
    boolean isDialogActive = false;
    /**
     * Set on attach and resume and cleared on detach and pause; the task and the list's
     * auto-refresh do nothing while it is false.
     */
    boolean isScreenActive = false;
    // Sends pending requests and opens follow-up screens while the screen is active
    RepeatingTask service = new RepeatingTask() {
        @Override
        public int getTimeout() {
            return 1000;
        }

        @Override
        public void process() {
            try {
                if (!isScreenActive)
                    return;

                Request request = null;

                // While create-subtasks args are pending, each tick ends here until success clears
                // them, so the call request and event handling wait.
                if (argsCreateSubtacks != null) {
                    request = RequestEvent.INSTANCE;
                    if (!request.hasRequest(argsCreateSubtacks)) {
                        request.SendWithCallback(new Request.ResponseCallback() {
                            @Override
                            public void onSuccess(Request.Response c) {
                                if (argsCreateSubtacks != null) {
                                    argsCreateSubtacks = null;
                                }
                                // The button is enabled only when both pending argument sets have
                                // been cleared.
                                if (argsCall == null)
                                    button.setEnabled(true);
                            }

                            @Override
                            public void onError(Request.Response c) {

                            }
                        }, argsCreateSubtacks);
                    }
                    return;
                }

                // The call request likewise blocks all later steps on each tick until its success
                // clears argsCall.
                if(argsCall != null) {
                    request = CallsApi.INSTANCE.getCall();
                    if (!request.hasRequest(argsCall)) {
                        request.SendWithCallback(new Request.ResponseCallback() {
                            @Override
                            public void onSuccess(Request.Response c) {
                                try {
                                    if (argsCall != null) {
                                        argsCall = null;
                                        button.setEnabled(true);
                                        listView.requestUpdateWithoutRefreshing();
                                    }
                                } catch (Exception e) {
                                    Logger.send(e);
                                }
                            }

                            @Override
                            public void onError(Request.Response c) {

                            }
                        }, argsCall);
                    }
                    return;
                }

                // Only one event is fetched at a time: the head of the queue is requested only
                // when no current event is waiting for its check.
                if(eventCurrent == null && needUpdateEvent.size() > 0) {
                    Integer event = needUpdateEvent.get(0);
                    request = RequestEvent.INSTANCE;
                    if (!request.hasRequest(event))
                        request.Send(event);
                }
                // If the event needs closing, the close screen opens and the dialog flag stops it
                // from opening again; otherwise the current event is dropped so the next queued id
                // can be fetched.
                if(eventCurrent != null && !isDialogActive) {
                    if(eventCurrent.needClose()) {
                        isDialogActive = true;
                        EventsUtils.Event(Events.INSTANCE.getToContentUI(), new UIScreenEventClose(getContext(), eventCurrent.id, eventCurrent, false));
                    } else {
                        eventCurrent = null;
                    }
                }
                // Once the call is complete, subtasks are requested on every tick until handle
                // stores a result.
                if(!isActive && subTasks == null) {
                    request = RequestEventsByParent.INSTANCE;
                    if (!request.hasRequest(event.id))
                        request.Send(event.id);
                }
                if(!isDialogActive) {
                    // When subtasks are loaded and none has events left to close, the results
                    // screen opens and every view on the nav stack is tagged IgnoreStack.
                    if(subTasks != null && !subTasks.hasForClosingEvents()) {
                        UINavShell nav = ViewHelper.SearchInCurrentActivity(UINavShell.class);
                        if(nav != null) {
                            isDialogActive = true;
                            EventsUtils.Event(Events.INSTANCE.getToContentUI(), UIScreenEventResults.Companion.Create(getContext(), event.id));
                            for (View v : nav.getStack())
                                v.setTag(UIBaseNavShell.IgnoreStack);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.send(e);
            }
        }
    };
    Object[] argsCreateSubtacks;
    Object[] argsCall;


    /**
     * The call-status cache is cleared so the list starts without older call data, and the
     * placeholder flag is on while either argument set is pending. The handler is registered here,
     * so the first attach skips registering; the task first starts in onSetValue.
     */
    private UIScreenCalls(Context context, DataResultEvents.DataEvent event, Object[] argsCreateSubtacks, Object[] argsCall) {
        super(context);
        this.argsCreateSubtacks = argsCreateSubtacks;
        this.argsCall = argsCall;
        CallsApi.INSTANCE.getCallStatus();
        RequestCallStatus.HasPlaceholderStatus = argsCreateSubtacks != null || argsCall != null;
        this.event = event;
        setBackgroundColor(0xFFF5FAFF);
        CallsApi.INSTANCE.getCallStatus().clearCacheData();
        AbstractActivity.AddHandler(this);
    }

    /**
     * Returns an error screen instead when the constructor throws.
     */
    public static View Create(Context context, DataResultEvents.DataEvent event, Object[] argsCreateSubtacks, Object[] argsCall) {
        try {
            return new UIScreenCalls(context, event, argsCreateSubtacks, argsCall);
        } catch (Exception e) {
            Logger.send(e);
        }

        return new UIScreenError(context);
    }

    boolean isFirst = true;

    /**
     * Pairs the statuses request with the contacts request; its combined data has the type that
     * onSetValue receives.
     */
    PairRequest<DataResultStatuses, DataResultContacts> request = new PairRequest<>(
            "UICallRequest",
            RequestStatuses.INSTANCE,
            IApiHelperKt.getApi().getContactsApi().getRequestContacts(),
            true,
            false);

    boolean isDataSet = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears event, subtask and dialog state so that returning to this screen checks
        // everything again.
        eventCurrent = null;
        subTasks = null;
        isDialogActive = false;
        isScreenActive = true;
        // The first attach skips this because the constructor already registered the handler and
        // onSetValue starts the task.
        if(!isFirst) {
            AbstractActivity.AddHandler(this);
            service.start();
        }
        shell = UIShell.Companion.SearchShell(this);
        isFirst = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        shell = null;
        super.onDetachedFromWindow();
        // Detaching stops the task, unregisters the handler and turns off the placeholder flag set
        // in the constructor.
        service.stop();
        isScreenActive = false;
        AbstractActivity.RemoveHandler(this);
        CallsApi.INSTANCE.getCallStatus();
        RequestCallStatus.HasPlaceholderStatus = false;
    }


    @Override
    public void onPause() {
        // Pausing only clears the flag: the task keeps its schedule, but each tick returns at
        // once.
        isScreenActive = false;
    }

    @Override
    public void onResume() {
        isScreenActive = true;
    }

    @Override
    public void onStart() {


    }

    @Override
    public void onStop() {

    }

    DataResultCallStatus lastStatus;

    @Override
    public boolean canNavigateToInAppUrl() {
        return false;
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
    public Object[] getArgs() {
        // The screen's args are empty args combined with the contacts request's cache-or-request
        // params.
        return Request.Args(Request.EmptyArgs,
                IApiHelperKt.getApi().getContactsApi().getRequestContacts().getCacheOrRequestParams(false));
    }

    @Override
    public String getInAppUrl() {
        // When there is no event the URL uses the literal "null" in place of an id.
        return event != null ? "/task/" + event.id + "/call" : "/task/null/call";
    }

    @Override
    public Request<DataPairRequest<DataResultStatuses, DataResultContacts>> getRequest() {
        return request;
    }

    @Override
    public CharSequence getTitle() {
        return ScreenUtils.getStr("calls");
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean isBlockBack() {
        // Back is blocked and no back button is shown, so the end-call button is the way to leave
        // this screen.
        return true;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Removes duplicates: an id already queued or listed as completed is not added again.
     */
    private void maybeAddId(Integer id) {
        if (!needUpdateEvent.contains(id) && !completedEvents.contains(id))
            needUpdateEvent.add(id);
    }

    DataResultEvents subTasks;
    @Override
    public void handle(@NotNull Integer eventId, Object objectArgs) {
        super.handle(eventId.intValue(), objectArgs);

        // Each branch handles one kind of request result; an event that matches none of them is
        // ignored.
        if(CallsApi.INSTANCE.getCallStatus().hasOKEvent(eventId)) {
            this.lastStatus = CallsApi.INSTANCE.getCallStatus().getDataFromResponceParam(objectArgs);
            if (lastStatus.children != null)
            for (DataResultCallStatus.DataCallStatus status : lastStatus.children) {
                if (status.ask_event)
                    maybeAddId(status.event_id);
            }
            if (lastStatus.complete) {
                isActive = false;
            }
        } else if(RequestEventsByParent.INSTANCE.hasOKEvent(eventId)) {
            subTasks = RequestEventsByParent.INSTANCE.getDataFromResponceParam(objectArgs);
            for(DataResultEvents.DataEvent cev : subTasks.events)
                if (cev.needClose())
                    maybeAddId(cev.id);
        } else if(RequestEvent.INSTANCE.hasOKEvent(eventId)) {
            DataResultEvents.DataEvent event = RequestEvent.INSTANCE.getDataFromResponceParam(objectArgs);
            // A single-event result is taken as the current event only when no create-subtasks
            // args are pending, its id differs from this screen's event, and it matches the head
            // of the queue. For example, with queue [12, 15] a result for 15 is ignored. Any
            // result while create-subtasks args are pending, or for this screen's own event,
            // clears those args.
            if(argsCreateSubtacks == null && !event.id.equals(this.event.id)) {
                if(needUpdateEvent.size() > 0 && event.id.equals(needUpdateEvent.get(0))) {
                    eventCurrent = event;
                    needUpdateEvent.remove(0);
                }
            } else {
                argsCreateSubtacks = null;
            }
        } else if(!CallsApi.INSTANCE.getCall().hasOKEvent(eventId) && Events.INSTANCE.getEventHttp402() == eventId.intValue()) {
                DialogSendRequestKt.showProgress(CallsApi.CallStop, Request.Args(event.id), new Function1<DataResultDynamic, Unit>() {
                    @Override
                    public Unit invoke(DataResultDynamic dataResultCallStop) {
                        EventsUtils.Event(Events.INSTANCE.getRequestBackToTop());
                        return null;
                    }
                });
        }
    }

    @Override
    public void onSetValue(final DataPairRequest<DataResultStatuses, DataResultContacts> data) {
        // The list is built when the screen's data arrives, bound to the call-status request for
        // this screen's event id.
        this.listView = new UISessionRequestRecycle(getContext());
        listView.setOnlyChangeAll(false);
        listView.setData(CallsApi.INSTANCE.getCallStatus(), event.id);
        listView.setEnabled(false);
        listView.setAutoRefreshInterval(2000);
        listView.setAutoRequestCallback(new UIRequestRecycle.AutoRequestCallback() {
            @Override
            public boolean isNeedRequest() {
                // Auto-refresh pauses while the screen is inactive or either argument set is still
                // pending.
                return isScreenActive && argsCreateSubtacks == null && argsCall == null;
            }
        });
        addView(listView, LPR.create().marginBottom(AppConst.HeightButton).get());
        addView(button = new UIButtonWrapper(getContext()), LPR.createMW().bottom().get());
        button.setText(ScreenUtils.getStr("call_end"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is stopped while the confirm dialog is open; the close callback
                // restarts it only when the answer was not yes.
                service.stop();
                isDialogActive = true;
                final DialogMessage dialog = new DialogMessage(getContext());
                // The tag records the answer, true for yes and false otherwise, for the close
                // callback to read.
                dialog.setTag(false);
                dialog.setMessage(
                        ScreenUtils.getStr("call_ending_title"),
                        ScreenUtils.getStr("call_ending_text"), true,
                        ScreenUtils.getStr("yes").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.setTag(true);
                                dialog.hide();
                                DialogSendRequestKt.showProgress(CallsApi.CallStop, Request.Args(event.id), new Function1<DataResultDynamic, Unit>() {
                                    @Override
                                    public Unit invoke(DataResultDynamic dataResultCallStop) {
                                        // After the stop request succeeds, the task is stopped and
                                        // the app goes back to the top screen.
                                        service.stop();
                                        EventsUtils.Event(Events.INSTANCE.getRequestBackToTop());
                                        return null;
                                    }
                                });
                            }
                        },
                        ScreenUtils.getStr("no").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.setTag(false);
                                dialog.hide();
                            }
                        });
                dialog.setCloseCallback(new AbstractDialogView.ICloseCallback() {
                    @Override
                    public void onClose() {
                        // Closing the dialog any way other than yes leaves the tag false, which
                        // clears the flag and restarts the task.
                        if (dialog.getTag().equals(false)) {
                            isDialogActive = false;
                            service.start();
                        }
                    }
                });
                dialog.show();
            }
        });
        // The button is re-enabled once the pending requests have succeeded.
        if (argsCreateSubtacks != null || argsCall != null)
            button.setEnabled(false);
        // The task starts here, once the button and list exist, because its callbacks use both of
        // them.
        service.start();
    }
}
