/*
 * Builds a two-tab root screen. Both tabs show top-level UIScreenLessonsV2 lists: the first tab
 * unfiltered, the second with filterMy set.
 */
package com.session.lessons.ui.lessons2

import android.content.Context

import com.session.core.data.DataTab
import com.session.core.extensions.getStr
import com.session.core.ui.UITabbedScreen
import java.util.Locale

class UIScreenLessonsV2Root(context: Context) : UITabbedScreen(context, tabs) {
    companion object {
        /**
         * This getter builds a new list of new tabs on every access instead of caching one.
         */
        private val tabs: ArrayList<DataTab>
            get() = arrayListOf(
                DataTab().apply {
                    text = getStr("ui_lessons_v2_shop_tab_title").uppercase(Locale.getDefault())
                    creator = { s -> UIScreenLessonsV2(s, null, false) }
                },
                DataTab().apply {
                    text = getStr("ui_lessons_v2_courses_tab_title").uppercase(Locale.getDefault())
                    creator = { s -> UIScreenLessonsV2(s, null, true) }
                }
            )
    }
}
