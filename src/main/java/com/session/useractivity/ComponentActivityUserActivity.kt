/*
 * Keeps UserActivityHelper timing while at least one activity is started, using a start counter
 * shared by all instances, and deactivates it when the counter returns to zero.
 */
package com.session.useractivity

import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity

class ComponentActivityUserActivity(val activity: BaseActivity) :
    IComponentActivity(activity) {

    companion object {
        private var startedCount = 0
    }



    /**
     * Activity time is counted while any activity is between its start and stop.
     */
    override fun onStartActivity() {
        super.onStartActivity()

        startedCount++
        UserActivityHelper.Activate()
    }

    override fun onStopActivity() {
        super.onStopActivity()

        // Keeps the count from going negative when a stop arrives without a matching start.
        if (startedCount > 0) {
            startedCount--
        }
        if (startedCount == 0) {
            UserActivityHelper.Deactivate()
        }
    }


}
