/*
 * Opens the lessons screen in the running shell, choosing the second layout when the V2 tag is on.
 * ModuleLoader registers this class for "/lessons".
 */
package com.session.lessons

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.utils.Tags
import com.session.lessons.ui.lessons.UIScreenLessons
import com.session.lessons.ui.lessons2.UIScreenLessonsV2Root

@Keep
class RunnableLessons : Runnable {

    override fun run() {
        val shell = Urls.runnedShell!!
        if (Tags.TAG_SHOW_LESSONS_V2.get())
            shell.addContent(UIScreenLessonsV2Root(shell.context))
        else
            shell.addContent(UIScreenLessons(shell.context))
    }
}
