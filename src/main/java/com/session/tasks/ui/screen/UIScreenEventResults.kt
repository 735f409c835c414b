/*
 * Shows the call results for one event as a recycler list, headed by the event type's name when it
 * is known. A MultiRequest loads contacts, call results and the event together, and
 * onSetValue(DataMultiRequest) takes the event from result index 2 and the results from index 1
 * before building the list items. While the view is attached, a repeating task re-sends the
 * call-results request, but only while selfRequest is true. handle feeds each matching response
 * for this event_id back through the same item-building method, which recomputes selfRequest every
 * time.
 */
package com.session.tasks.ui.screen

import android.content.Context
import android.view.View
import com.session.core.data.DataItemTitle
import com.session.core.interfaces.api
import com.session.core.ui.BaseRequestScreen
import com.session.core.ui.UIScreenError
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.Player
import com.session.tasks.api.RequestCallResults
import com.session.tasks.api.RequestEvent
import com.session.tasks.data.DataItemResult
import com.session.tasks.data.DataResultEvents.DataEvent
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.ScreenUtils
import com.garraria.recycle.DataItemSpace
import com.garraria.recycle.IRecycleDataItem
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataMultiRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.MultiRequest
import com.garraria.updater.Request

class UIScreenEventResults(context: Context, event_id: Int) : BaseRequestScreen<DataMultiRequest>(context), IScreenGetUrl {

    override var request: MultiRequest
    internal var listView: UIArrayRecycle
    /**
     * The constructor parameter shadows this field, so init copies it here explicitly.
     */
    internal var event_id = 0
    internal var event: DataEvent? = null
    /**
     * Stays false until the first results arrive, so the repeating task sends nothing before the
     * initial load.
     */
    internal var selfRequest = false

    // Re-requests the call results while some of them are still incomplete
    internal var service: RepeatingTask = object : RepeatingTask() {
        public override fun process() {
            if (selfRequest) {
                RequestCallResults.Send(event_id)
            }
        }

        // This is the interval value the RepeatingTask uses between process calls.
        public override fun getTimeout(): Int = 10000
    }

    init {
        this.event_id = event_id
        setBackgroundColor(-656641)
        listView = UIArrayRecycle(context)
        addView(listView, LPR.create().get())
        // The order of the requests fixes the result positions: 0 is contacts, 1 is call results
        // and 2 is the event. It must match both args and the indexes read in onSetValue.
        request = MultiRequest("UIEventResultsRequest",
                api.contactsApi.requestContacts,
                RequestCallResults,
                RequestEvent)
    }

    override fun getInAppUrl(): String {
        return "/task/$event_id/result"
    }

    override fun getInAppContent(): String? {
        return null
    }

    override fun getInAppName(): String? {
        return null
    }

    override fun canNavigateToInAppUrl(): Boolean {
        return true
    }

    override fun getTitle(): CharSequence {
        return ScreenUtils.getStr("call_result")
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override val args: Array<Any> get() {
        // Parameters follow the request order: contact params, then the event_id for the call
        // results, then the event's params.
        return Request.Args(api.contactsApi.requestContacts.getCacheOrRequestParams(false), Request.Args(event_id), RequestEvent.getCacheOrRequestParams(event_id))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Polling runs only while the screen is in a window.
        service.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        service.stop()
        // Leaving the screen also closes any audio playback started from a result item.
        Player.Close()
    }

    public override fun handle(code: Int, o: Any?) {
        super.handle(code, o)
        // Responses are used only while polling is wanted, only on a successful call-results
        // event, and only if the first request argument equals this screen's event_id.
        if (selfRequest && RequestCallResults.hasOKEvent(code)) {
            val result = RequestCallResults.getResultFromParam(o)
            if (result.args[0] == event_id) {
                onSetValue(result.data as DataResultDynamic)
            }
        }
    }

    public override fun onSetValue(data: DataMultiRequest) {
        val results = data.results
        // These casts throw if the combined result does not have the expected types at positions 1
        // and 2.
        event = results[2] as DataEvent
        onSetValue(results[1] as DataResultDynamic)
    }

    protected fun onSetValue(value: DataResultDynamic) {
        // This local shadows the field, so the flag is worked out for this batch alone and stored
        // at the end.
        var selfRequest = false
        val length = value.getLength(null, "children")
        val items = ArrayList<IRecycleDataItem>()
        // The title item is added only when the event, its type and the type's name are all
        // present.
        if (event != null && event!!.event_type != null && event!!.event_type.name != null) {
            items.add(DataItemTitle(event!!.event_type.name))
        }
        if (length != null && length > 0) {
            var i = 0
            while (i < length) {
                val contact_id = value.getInteger(null, "children", i, "contact_id")
                val event_id = value.getInteger(null, "children", i, "event_id")
                val duration = value.getInteger(null, "children", i, "duration")
                val audio_path = value.getString(null, "children", i, "audio_path")
                val result_code = value.getString(null, "children", i, "color")
                val closing_event_name = value.getString(null, "children", i, "closing_event_name")
                // A spacer goes before every index after the first. For example, three valid
                // children give title, item, space, item, space, item.
                if (i != 0) {
                    items.add(DataItemSpace(RealSizes.d5))
                }
                // Children without a contact_id or a color produce no result item.
                if (contact_id != null && result_code != null) {
                    // A successful call without duration or audio yet needs another request
                    if (result_code == "green" && (duration == null || audio_path == null)) {
                        // For example, a "green" child with duration 30 but no audio_path keeps
                        // polling on. A "red" child never does.
                        selfRequest = true
                    }
                    items.add(DataItemResult(contact_id, event_id, audio_path, result_code, duration, closing_event_name))
                }
                i++
            }
        }
        // The whole list is replaced on every update, not merged.
        listView.setAdapter(items)
        this.selfRequest = selfRequest
    }

    companion object {
        /**
         * If construction throws, the exception is logged and an error screen is returned in its
         * place.
         */
        fun Create(context: Context, event_id: Int): View {
            try {
                return UIScreenEventResults(context, event_id)
            } catch (e: Exception) {
                Logger.send(e)
            }

            return UIScreenError(context)
        }
    }
}
