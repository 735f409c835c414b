package com.session.useractivity

import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity

class ComponentActivityUserActivity(val activity: BaseActivity) :
    IComponentActivity(activity) {



    /**
     * Activity time is counted only between start and stop of an activity.
     */
    override fun onStartActivity() {
        super.onStartActivity()

        UserActivityHelper.Activate()
    }

    override fun onStopActivity() {
        super.onStopActivity()

        UserActivityHelper.Deactivate()
    }


}
