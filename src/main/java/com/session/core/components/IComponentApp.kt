/*
 * App-wide counterpart of IComponentActivity. It is also an EventsUtils event handler, and each
 * lifecycle hook receives the Activity it concerns. All default bodies are empty.
 */
package com.session.core.components

import android.app.Activity
import com.garraria.EventsUtils

abstract class IComponentApp : EventsUtils.EventHandler {

    /**
     * A null eventId throws NullPointerException here.
     */
    override fun handle(eventId: Int, data: Any?) {}
    open fun onCreateActivity(activity: Activity) {}
    open fun onPauseActivity(activity: Activity) {}
    open fun onResumeActivity(activity: Activity) {}
    open fun onDestroyActivity(activity: Activity) {}
    open fun onStartActivity(activity: Activity) {}
    open fun onStopActivity(activity: Activity) {}
}
