/*
 * Keeps the tags in step with the activity lifecycle and reloads the nav shell's tabs whenever
 * Tags.initialize() returns true. Every start except the first also sends the tags request, and
 * its OK event in handle runs the same initialize-and-reload step again.
 */
package com.session.core.components

import com.session.core.activity.BaseActivity
import com.session.core.interfaces.getApi
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.Tags
import com.session.core.utils.ViewHelper

class ComponentActivityTags(val activity: BaseActivity) : IComponentActivity(activity) {

    private var isFirstOnStart = true

    private fun reloadTabs() {
        (ViewHelper.SearchInCurrentActivity(UINavShell::class.java) ?: return).run {
            rootManager?.cleanCache()
            addContent(getCurrentView() ?: return)
        }
    }

    override fun handle(eventId: Int, data: Any?) {
        if (getApi().userApi.requestTags.hasOKEvent(eventId)) {
            if (Tags.initialize()) reloadTabs()
        }
    }

    override fun onCreateActivity() {
        super.onCreateActivity()
        Tags.initialize()
    }

    override fun onStartActivity() {
        if (!isFirstOnStart) {
            getApi().userApi.requestTags.Send()
        }
        isFirstOnStart = false
        if (Tags.initialize()) reloadTabs()
    }

    override fun onStopActivity() {

    }
}
