/*
 * Chooses the shell icons shown for the current screen by its in-app URL: none on the near-markets
 * map, a left report icon on the payout screen, and on any other screen a left icon that shows a
 * rating panel and opens the user's rating page. The panel is kept in a HashSet stored in the
 * activity's mapViewCache under the UIPanelRating class. The first element of that set is reused,
 * and a newly built panel is added to the set so later calls on the same activity share it.
 */
package com.session.rating_sessia

import com.session.core.interfaces.IRatingSessiaHelper
import com.session.core.runUrl
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.AbstractActivity
import com.garraria.RealSizes

class ComponentScreenRating : IRatingSessiaHelper.IRatingSessiaComponentScreen() {
    override val icons: ArrayList<DataShellIcon>? get() {
        // When the screen is not a BaseScreen there is no URL to match, so no icons are returned.
        val screen = screen as? BaseScreen ?: return null
        return when (screen.getInAppUrl()) {
            "/maps/markets/near" -> null
            "/payout" -> arrayListOf(DataShellIcon("ic_tab_report_svg") { "/report".runUrl() }.apply {
                svgColor = -0x1
                iconSize = RealSizes.intSize26
                placement = IconPlacement.Left
            })
            else -> {
                val context = screen.context
                // Reuse the rating panel cached on the activity, or create one and cache it there
                val cached = try {
                    (context as? AbstractActivity)?.let { activity ->
                        activity.mapViewCache[UIPanelRating::class.java] as? HashSet<*>
                            ?: HashSet<Any>().also { activity.mapViewCache[UIPanelRating::class.java] = it }
                    }?.elementAtOrNull(0)
                } catch (e: Throwable) {
                    // Any failure while reading the cache is treated as a cache miss, so a fresh
                    // panel is built below.
                    null
                }
                // A new panel is cached only when the context is an AbstractActivity; otherwise
                // each call builds its own panel.
                val panel = cached as UIPanelRating? ?: UIPanelRating(context).also { created ->
                    (context as? AbstractActivity)?.let { activity ->
                        @Suppress("UNCHECKED_CAST")
                        activity.mapViewCache[created.javaClass] as? HashSet<Any>
                            ?: HashSet<Any>().also { activity.mapViewCache[created.javaClass] = it }
                    }?.add(created)
                }
                // The icon is given an empty name and the cached panel as its view, and tapping it
                // opens the profile page with the rating page as its page parameter.
                arrayListOf(DataShellIcon("") { "/profile/my?page=/rating/sessia".runUrl() }.apply {
                    view = panel
                    placement = IconPlacement.Left
                })
            }
        }
    }
}
