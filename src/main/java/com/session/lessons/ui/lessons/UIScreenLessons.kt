/*
 * Builds a tabbed lessons screen with a current tab and a complete tab, each labelled from a
 * looked-up string in upper case. The tab list comes from the companion object because the
 * superclass constructor needs it before any instance exists. The screen routes at "/lessons",
 * gives its title from a looked-up string, and gives no in-app name, content or icons.
 */
package com.session.lessons.ui.lessons

import android.content.Context
import com.session.core.data.DataTab
import com.session.core.ui.UITabbedScreen
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.garraria.ScreenUtils
import java.util.Locale

class UIScreenLessons(context: Context) : UITabbedScreen(context, tabs), IScreen, IScreenGetUrl {
    companion object {
        /**
         * The custom getter builds a new list and new DataTab objects on every read.
         */
        val tabs: ArrayList<DataTab>
            get() {
                val list = ArrayList<DataTab>()

                val tab1 = DataTab()
                tab1.text = ScreenUtils.getStr("lessons_current").uppercase(Locale.getDefault())
                // The creator is a lambda that receives a context, so the page is not built here.
                tab1.creator = { context -> UIPageLessonsCurrent(context) }
                list.add(tab1)

                val tab2 = DataTab()
                tab2.text = ScreenUtils.getStr("lessons_complete").uppercase(Locale.getDefault())
                tab2.creator = { context -> UIPageLessonsComplete(context) }
                list.add(tab2)

                return list;
            }
    }

    override fun getInAppUrl() : String {
        return  "/lessons"
    }

    /**
     * Both the in-app name and the in-app content are null, leaving only the URL and the title to
     * identify this screen.
     */
    override fun getInAppName() : String? {
        return null
    }

    override fun getInAppContent() : String? {
        return null
    }

    override fun getTitle(): CharSequence {
        return ScreenUtils.getStr("lessons_title");
    }

    override fun getIcons(): java.util.ArrayList<DataShellIcon>? {
        return null
    }

    override fun canNavigateToInAppUrl(): Boolean {
        return true;
    }
}
