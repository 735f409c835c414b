/*
 * Shows the lessons from LessonsApi.Lessons in a list filling the page, hands item clicks to
 * UIPageLessonsComplete.ClickCallback, and asks the list to update whenever the page is attached
 * to a window.
 */
package com.session.lessons.ui.lessons

import android.content.Context
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.lessons.api.lessons.LessonsApi
import com.garraria.shorts.LPR

class UIPageLessonsCurrent(context: Context) : BaseScreen(context) {
    internal var listView: UISessionRequestRecycle

    override fun getInAppUrl() : String {
        return  "/lessons/actual"
    }

    init {
        // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
        setBackgroundColor(-1)
        listView = UISessionRequestRecycle(context)
        addView(listView,
            LPR.create().get())
        listView.setOnlyChangeAll(true)
        listView.setData(LessonsApi.Lessons)
        listView.setOnItemClick(UIPageLessonsComplete.ClickCallback);
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Running this on every attach, not only in init, refreshes the list each time the page is
        // shown again.
        listView.requestUpdate();
    }
}
