/*
 * Decides which subscription or session-purchase dialog to show in the current activity. Activate
 * stores the current BaseActivity, and every entry point returns early while none is stored.
 * handle turns push-URL and HTTP 402 events into validateSubscription or dialogNoSessionsForCall.
 * validateSubscription fetches subscription data and chooses a dialog from the days left, cost,
 * budget and activation count. The isSubscriptionTunnel flag is raised while a check or dialog is
 * in progress and lowered by the dialogs' close callbacks, so that validateSubscription and
 * dialogNoSessionsForCall do not start a second flow over a running one.
 */
package com.session.billing

import com.session.billing.dialog.DialogBonusAmount2
import com.session.billing.dialog.DialogBuySubscription
import com.session.billing.dialog.DialogNoSessionsForCalls
import com.session.billing.dialog.DialogNoSessionsForLess50
import com.session.billing.dialog.DialogNoSessionsForSubscription
import com.session.billing.dialog.DialogNoSubscription
import com.session.billing.ui.UIScreenSessiaStore
import com.session.core.BaseApp
import com.session.core.Events
import com.session.core.activity.BaseActivity
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.interfaces.ISubscriptionHelper
import com.session.core.interfaces.ISubscriptionHelper.EType
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.Tags
import com.session.core.utils.ViewHelper
import com.garraria.EventsUtils
import com.garraria.ScreenUtils
import com.garraria.TimeUtils
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

import java.util.Calendar

class SubscriptionHelper : ISubscriptionHelper {

    /**
     * Written only by Activate and Deactivate; a null value turns every dialog method into a
     * no-op.
     */
    internal var activityMain: BaseActivity? = null
        private set
    /**
     * True while a subscription request or one of its dialogs is open.
     */
    internal var isSubscriptionTunnel = false
    /**
     * Wall-clock milliseconds of the last successful validation response on a started activity.
     */
    internal var lastSubscription: Long = 0
    /**
     * Holds the open no-subscription dialog so that only one is shown; its close callback resets
     * it to null.
     */
    private var dialogNoSubscription: DialogNoSubscription? = null

    /**
     * Any type other than ForLessons pops one screen when the shell stack is non-empty, then
     * pushes the store. getShell is dereferenced with !!, so this throws if the activity has no
     * nav shell.
     */
    private fun buySessions(type: EType){
        val activity = activityMain ?: return
        if(type != EType.ForLessons)
            if (getShell()!!.stackSize != 0)
                getShell()!!.requestBack(true)
        getShell()!!.addContent(UIScreenSessiaStore(activity))
    }

    /**
     * May return null when the current activity holds no UIBaseNavShell.
     */
    private fun getShell() : UIBaseNavShell?{
        return ViewHelper.SearchInCurrentActivity(UIBaseNavShell::class.java)
    }
    /**
     * The cast throws when the current activity is null or not a BaseActivity, and that case is
     * turned into Deactivate.
     */
    fun Activate() {
        try {
            activityMain = BaseApp.currentActivity as BaseActivity
        }
        catch (e : Exception){
            Deactivate()
        }
    }

    fun Deactivate() {
        activityMain = null
    }

    /**
     * Sends the subscription request with a progress indicator. The error handler returns true for
     * codes 402 (no-sessions dialog) and 400 (too-early message) and false for any other code.
     */
    override fun buySubscription(){
        if (activityMain == null)
            return
        BillingApi.subscription.showProgress(Request.Args(0)) { }.setOnError {
            when (it?.data?.code_raw) {
                402 -> {
                    dialogNoSessions(EType.ForSubscription)
                    true
                }
                400 -> {
                    activityMain?.run{
                        DialogMessage.show(this, ScreenUtils.getStr("pay_subscription"), ScreenUtils.getStr("subscription_too_early"))
                    }
                    true
                }
                else -> false
            }
        }.setCloseCallback{isSubscriptionTunnel = false }
        // Raised only after the callbacks are attached; the progress close callback lowers it
        // again.
        isSubscriptionTunnel = true
    }

    /**
     * Every close of the bonus dialog, whatever its cause, continues into buySubscription.
     */
    override fun dialogAmount() {
        val activity = activityMain ?: return
        val view = DialogBonusAmount2(activity)
        view.setCloseCallback { buySubscription() }
        view.show()
    }

    /**
     * A required dialog gets no close button, so its pay button is the only control this method
     * adds.
     */
    override fun dialogBuySubscription(isRequired: Boolean) {
        val activity = activityMain ?: return
        val view = DialogBuySubscription(activity)
        view.setRequired(isRequired)
        view.addTextButton(ScreenUtils.getStr("pay_subscription_button").toUpperCase()).setOnClickListener {
            view.hide()
            buySubscription()
        }
        if (!isRequired)
            view.addCloseButton().setOnClickListener {
                view.hide()
            }
        view.setCloseCallback{isSubscriptionTunnel = false }
        view.show()
    }

    /**
     * When the store screen is already current, the method only lowers the flag and shows nothing.
     * ForSubscription gets its own dialog and every other type gets the under-50 dialog.
     */
    override fun dialogNoSessions(type: EType) {
        val activity = activityMain ?: return
        val view = getShell()?.currentView
        if (view != null && view is UIScreenSessiaStore) {
            isSubscriptionTunnel = false
            return
        }

        isSubscriptionTunnel = true
        val dialog = when (type) {
            EType.ForSubscription -> DialogNoSessionsForSubscription(activity)
            else -> DialogNoSessionsForLess50(activity)
        }
        dialog.addTextButton(ScreenUtils.getStr("no_sessions_button").toUpperCase()).setOnClickListener {
            dialog.hide()
            buySessions(type)
        }
        dialog.addCloseButton().setOnClickListener {
            dialog.hide()
        }
        dialog.setCloseCallback{isSubscriptionTunnel = false }
        dialog.show()
    }

    /**
     * Unlike dialogNoSessions, this refuses to open while the flag is raised. Its button pushes
     * the store without popping the current screen.
     */
    override fun dialogNoSessionsForCall() {
        val activity = activityMain ?: return
        if(isSubscriptionTunnel)
            return

        isSubscriptionTunnel = true
        val dialog = DialogNoSessionsForCalls(activity)
        dialog.addTextButton(ScreenUtils.getStr("no_sessions_button").toUpperCase()).setOnClickListener {
            getShell()!!.addContent(UIScreenSessiaStore(it.context))
            dialog.hide()
        }
        dialog.setCloseCallback {isSubscriptionTunnel = false }
        dialog.show()
    }

    /**
     * The button runs validateSubscription again before hiding the dialog.
     */
    override fun dialogNoSubscription() {
        val activity = activityMain ?: return
        if (dialogNoSubscription != null)
            return
        val dialog = DialogNoSubscription(activity)
        dialogNoSubscription = dialog
        dialog.apply {
            addTextButton(ScreenUtils.getStr("no_subscription_button").toUpperCase()).setOnClickListener {
                validateSubscription()
                hide()
            }
            addCloseButton().setOnClickListener {
                hide()
            }
            setCloseCallback{ dialogNoSubscription = null }
            show()
        }
    }

    fun handle(event: Int?, data: Any?) {
        val activity = activityMain ?: return
        when (event) {
            Events.eventPushUrl
                -> {
                // A non-String payload throws here.
                data as String
                when {
                    // Only acts while the activity is started.
                    activity.isStarted && data.startsWith("/checkbalance") -> validateSubscription()
                }
            }
            Events.eventHttp402
                -> getShell()?.currentView?.let {
                if (it !is UIScreenSessiaStore) {
                    val url = (it as? IScreenGetUrl)?.getInAppUrl()
                    when {
                        // For example, a current URL "/task/12/call" opens the calls dialog, while
                        // "/task/12" leads to validateSubscription.
                        url != null && url.startsWith("/task") && url.endsWith("call") -> dialogNoSessionsForCall()
                        else -> validateSubscription()
                    }
                }
            }
        }
    }

    /**
     * Returns without sending anything when there is no activity, a flow is already running, or
     * TAG_SUBSCRIPTION is off. When a request is already pending, no callback is attached.
     */
    override fun validateSubscription() {
        if (activityMain   == null)
            return
        if (isSubscriptionTunnel)
            return
        if(!Tags.TAG_SUBSCRIPTION.get())
            return
        isSubscriptionTunnel = true
        BillingApi.subscription.let {
            if (!it.hasRequest()) {
                it.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                    // A failed request only lowers the flag, so a later event can retry.
                    override fun onError(responce: Request.Response<DataResultDynamic>) {
                        isSubscriptionTunnel = false
                    }

                    override fun onSuccess(responce: Request.Response<DataResultDynamic>) {
                        val activity = activityMain ?: return
                        if (!activity.isStarted)
                            return
                        lastSubscription = System.currentTimeMillis()
                        isSubscriptionTunnel = true
                        // Only checked for presence: a non-null bonus amount marks a bonus that is
                        // waiting to be activated.
                        val isActivateSubscription =
                            responce.data.getInteger(null, "subscription", "bonus_amount")
                        val subscription_daysleft =
                            responce.data.getInteger(null, "subscription", "daysleft")
                        val subscription_activation_count =
                            responce.data.getInteger(null, "subscription", "activation_count")
                        val user_budget = responce.data.getInteger(null, "budget_amount")
                        val subscription_cost = responce.data.getInteger(null, "subscription", "cost")

                        // If any required field is missing, the dialogs are skipped.
                        if (subscription_daysleft == null || subscription_cost == null || user_budget == null || subscription_activation_count == null) {
                            isSubscriptionTunnel = false
                            return
                        }

                        // Day index used to show each recommendation at most once a day
                        val calendar = Calendar.getInstance()
                        calendar.time = TimeUtils.getNow()
                        // For example, day 60 of 2024 gives (2024-2016)*370+60 = 3020. A
                        // multiplier of 370 exceeds any year's 366 days, so indexes from different
                        // years never collide.
                        val curent_day = (calendar.get(Calendar.YEAR) - 2016) * 370 + calendar.get(Calendar.DAY_OF_YEAR)

                        // The tag is read again after the response; when it is off, the method
                        // returns and the flag stays raised.
                        if (!Tags.TAG_SUBSCRIPTION.get())
                            return
                        // An unused bonus takes priority, and closing its dialog leads on to
                        // buySubscription.
                        if (isActivateSubscription != null && subscription_activation_count == 0) {
                            dialogAmount()
                            return
                        }
                        // The subscription has expired. An affordable cost offers an optional buy
                        // dialog; otherwise the no-sessions dialog is shown.
                        if (subscription_daysleft <= 0) {
                            when {
                                subscription_cost <= user_budget -> dialogBuySubscription(false)
                                else -> dialogNoSessions(EType.ForSubscription)
                            }
                            return
                        }
                        when {
                            // && binds tighter than ||. For example, cost 300, budget 200 and 20
                            // days left match only when activation_count is 1; with a count of 2
                            // they fall through to the budget check.
                            subscription_cost > user_budget && (subscription_daysleft <= 7 || subscription_daysleft <= 23 && subscription_activation_count == 1) -> {
                                // Shown at most once per day index; when it was already shown
                                // today, the flag is lowered at the end.
                                if ((LastRecomendMessage.get() ?: 0) != curent_day) {
                                    LastRecomendMessage.save(curent_day)
                                    dialogNoSessions(EType.ForSubscription)
                                    return
                                }
                            }
                            // Tracked under a separate stored day, so both reminders can each
                            // appear once on the same day.
                            user_budget < 50 -> {
                                if ((LastRecomendMessage2.get() ?: 0) != curent_day) {
                                    LastRecomendMessage2.save(curent_day)
                                    dialogNoSessions(EType.ForLessThen50)
                                    return
                                }
                            }
                            else -> isSubscriptionTunnel = false
                        }
                        isSubscriptionTunnel = false
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Persisted day indexes, defaulting to 0, which no real day index equals.
         */
        private val LastRecomendMessage by lazy { SettingHelper.Storage.Create(EventsUtils.Id("LastRecomendMessage_v2"), 0) }
        private val LastRecomendMessage2 by lazy { SettingHelper.Storage.Create(EventsUtils.Id("LastRecomendMessage2"), 0) }
    }

}
