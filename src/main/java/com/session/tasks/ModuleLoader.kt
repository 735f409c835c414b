/*
 * Registers the Tasks module with the host. On load it publishes itself as the ITasksHelper, binds
 * contact list items to UIItemContact, maps task URLs to screens and registers two plugin classes
 * by name. As ITasksHelper it answers whether an event result closed or rejected an event. It also
 * opens call and history screens, starting calls through requests shown behind a progress
 * indicator.
 */
package com.session.tasks

import android.content.Context
import com.session.core.Events
import com.session.core.Urls
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.core.data.DataResultContacts
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.interfaces.ITasksHelper
import com.session.tasks.api.RequestCreateACCall
import com.session.tasks.api.RequestEvent
import com.session.tasks.api.RequestEventsByContact
import com.session.tasks.api.TasksApi
import com.session.tasks.ui.UIItemContact
import com.session.tasks.ui.UIScreenProfileTasksHistory
import com.session.tasks.ui.screen.UIScreenEventToCall
import com.garraria.EventsUtils
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

class ModuleLoader : IModuleLoader(), ITasksHelper {
    override fun getName(): String = "Tasks"

    override val requestEventsByContact: BaseRequestLimitOffsetDynamic
        get() = RequestEventsByContact

    /**
     * Returns true only when RequestEvent reports an OK result for eventId and the second argument
     * of the parsed params is the close or reject action string. For example, args of (eventId,
     * ActionClose) give true, while a single argument gives false.
     */
    override fun isCloseOrRejectEvent(eventId: Int, data: Any?): Boolean {
        val req = RequestEvent
        if (req.hasOKEvent(eventId)) {
            val dataParam = req.getResultFromParam(data)
            with(dataParam.args) {
                if (size > 1 && this[1] != null) {
                    val obj = this[1]
                    return obj is String && (obj == RequestEvent.ActionClose || obj == RequestEvent.ActionReject)
                }
            }
            return false
        }
        return false
    }

    override fun onLoad() {
        super.onLoad()
        Helpers.register(ITasksHelper::class.java.name, this)

        ListVisualizer.Register(DataResultContacts.DataContact::class.java) {
            UIItemContact(it)
        }

        with(Urls) {
            registerUrl("/salaryrange", "com.session.tasks.ui.screen.UIScreenSalaryRange")
            registerUrl("/recorder/list", "com.session.tasks.ui.recordaudio.UIScreenUserAudioList")
            registerUrl("/contacts", "com.session.tasks.ui.UIScreenContacts")
            registerUrl("/task/%d", "com.session.tasks.ui.screen.UIScreenEventFull")
            registerUrlNotOpen("/task/%d/call", "com.session.tasks.ui.call.UIScreenCalls")
            registerUrl("/task", "com.session.tasks.ui.UIScreenTasks")
        }

        Helpers.registerPlugin("com.session.core.interfaces.ICalendarPlugin", "com.session.tasks.api.EventsCalendarPlugin")
        Helpers.registerPlugin("com.session.core.interfaces.ICustomSettingsListGetter", "com.session.tasks.ui.EventsSettingsList")
    }

    override fun openCallToAccount(context: Context, accountId: Int) {
        // The account call request runs with the account id, and when it finishes a fixed title
        // and message are shown rather than a new screen.
        showProgress(TasksApi.callToAccount, Request.Args(accountId)) {
            DialogMessage.show(
                    context, ScreenUtils.getStr("profile_call_to_account_request_title"),
                    ScreenUtils.getStr("profile_call_to_account_request_message"))
        }
    }

    override fun openCallToContact(context: Context, contactId: Int) {
        // The created call result is passed, with the contact id as a one-element list, into
        // UIScreenEventToCall, which is posted as content through Events.toContentUI.
        showProgress(RequestCreateACCall, Request.Args(contactId)) {
            EventsUtils.Event(Events.toContentUI,
                    UIScreenEventToCall(context, UIScreenEventToCall.CallParams(it,
                            arrayListOf(contactId))))
        }
    }

    /**
     * Unlike the call methods, this posts the history screen directly, with no request or
     * progress.
     */
    override fun openProfileTasksHistory(context: Context, userId: Int) {
        EventsUtils.Event(Events.toContentUI,
                UIScreenProfileTasksHistory.Create(context, userId))
    }
}
