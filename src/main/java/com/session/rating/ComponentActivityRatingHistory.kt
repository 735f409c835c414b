/*
 * Checks whether to show the rating-history popup for an activity. It checks once, about a second
 * after the activity is created, and again whenever it handles a task close/reject event or a
 * push-URL event.
 */
package com.session.rating

import com.session.core.Events
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.interfaces.ITasksHelper
import com.session.core.utils.Delayed
import com.garraria.modules.Helpers

class ComponentActivityRatingHistory(activity: BaseActivity) : IComponentActivity(activity) {

    private val tasksHelper by lazy { Helpers.get(ITasksHelper::class.java) }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)

        // tasksHelper is nullable, so when it is null the first condition is false and only the
        // push-URL event triggers the check.
        if (tasksHelper?.isCloseOrRejectEvent(eventId, data) == true ||
            Events.eventPushUrl == eventId) {
            RatingHistoryHelper.sendRequestPopup(baseActivity)
        }
	}

    override fun onCreateActivity() {
        super.onCreateActivity()

        Delayed.Run(1000) {
            RatingHistoryHelper.sendRequestPopup(baseActivity)
        }
    }
}
