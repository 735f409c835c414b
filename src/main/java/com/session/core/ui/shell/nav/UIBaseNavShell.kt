/*
 * Base for navigation shells that holds a root manager and an optional URL interceptor, plus
 * static helpers that walk a screen tree. canReceiveUrlUpdate and sendEventUrlUpdate descend the
 * same way: into each component's screen child, then the view's own screen child, then test the
 * view itself against the URL. The first only answers whether some screen matches and can refresh,
 * while the second delivers the refresh to every match. setupFilter looks for a filter screen in
 * the same places, adds a search icon for it and opens or closes the search frame.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.view.View
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.utils.ViewHelper
import com.garraria.RealSizes
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.DataResultDynamic

abstract class UIBaseNavShell(context: Context, val shellId: Int) : UIShell(context), INavShell
{
    // Public and settable; getNavRootManager only returns it.
    var rootManager: INavShellRootManager? = null
    override fun getNavRootManager(): INavShellRootManager? =
        rootManager
    override fun getUrlInterceptor(): ((String)->Boolean)? =
        urlHandler
    override fun setUrlInterceptor(value: ((String)->Boolean)?)
        {
            urlHandler = value
        }

    fun canReceiveUrlUpdate(url: String):Boolean
    {
        // With no current view nothing can match, so the answer is false.
        val currentView = getCurrentView() ?: return false
        return canReceiveUrlUpdate(currentView, url)
    }

    companion object
    {
        @JvmField
        val IgnoreStack: Any = 0
        fun canReceiveUrlUpdate(view: View, url: String):Boolean
        {
            if(view is IScreen)
            {
                // Nested screens are searched depth-first, and the first match returns true at
                // once without visiting the rest.
                view.components?.forEach { i ->
                    val child = i as? IScreenHasChild ?: return@forEach
                    val screenChild = child.screenChild ?: return@forEach
                    if(canReceiveUrlUpdate(screenChild, url))
                        return true
                }
            }
            if(view is IScreenHasChild)
            {
                val child = view.screenChild
                if(child != null && canReceiveUrlUpdate(child, url))
                    return true
            }

            if(view is IScreenGetUrl)
            {

                // A view counts only if its in-app URL equals url exactly and it has a way to
                // refresh: a request-recycle list, an update callback, or a UIRequestRecycle found
                // by ViewHelper.SearchChild.
                if(view.getInAppUrl() == url && (view is IScreenHasRequestRecycle || view is IScreenCanReceiveUpdate || ViewHelper.SearchChild(UIRequestRecycle::class.java, view) != null))
                    return true
            }
            return  false
        }

        fun sendEventUrlUpdate(view: View, data: DataResultDynamic)
        {
            // If getString yields null for "url", the call returns without visiting any view.
            val url = data.getString(null,"url") ?: return
            if(view is IScreen)
            {
                view.components?.forEach { i ->
                    val child = i as? IScreenHasChild ?: return@forEach
                    val screenChild = child.screenChild ?: return@forEach
                    // Unlike the query above, recursion does not stop early, so every matching
                    // screen in the tree is updated.
                    sendEventUrlUpdate(screenChild, data)
                }
            }
            if(view is IScreenHasChild)
            {
                val child = view.screenChild
                if(child != null)
                    sendEventUrlUpdate(child, data)
            }

            if(view is IScreenGetUrl)
            {

                if(view.getInAppUrl() == url)
                {
                    // Refresh priority: a request-recycle list wins; otherwise the view's own
                    // onReceiveUpdate runs; only when neither applies is a UIRequestRecycle child
                    // searched for.
                    if(view is IScreenHasRequestRecycle)
                        view.getListView().requestUpdate()
                    else {
                        // Records whether onReceiveUpdate ran, so the child search below is
                        // skipped in that case.
                        var sure: IScreenCanReceiveUpdate? = null
                        if(view is IScreenCanReceiveUpdate)
                        {
                            sure = view
                            view.onReceiveUpdate(data)
                        }
                        if(sure == null)
                        {
                            val update = ViewHelper.SearchChild(UIRequestRecycle::class.java, view)
                            update?.requestUpdate()
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun setupFilter(shell:UIShell, list:ArrayList<DataShellIcon>, view: View?)
        {
            // Lookup order: the view itself, then its screen child, then the first component whose
            // screen child is a filter.
            var filter: IScreenFilter? = view as? IScreenFilter

            if(filter == null)
            {
                filter = (view as? IScreenHasChild)?.screenChild as? IScreenFilter ?: (view as? IScreen)?.components?.mapNotNull {
                    (it as? IScreenHasChild)?.screenChild as? IScreenFilter
                }?.firstOrNull()

            }
            if(filter != null)
            {
                // Tapping the icon opens the search frame for this filter, passing true.
                list.add(DataShellIcon("ic_search_white_svg") {
                    shell.componentSearch.showFrameSearchVisible(filter, true)
                }.apply { iconSize = RealSizes.d24 })

                // A String stored under this tag on the filter keeps the frame shown (passing
                // false) at setup; any other value closes it.
                if(filter.getTag(-352321536) !is String)
                    shell.componentSearch.closeFrameSearchVisible(true)
                else shell.componentSearch.showFrameSearchVisible(filter, false)
            }
            else shell.componentSearch.closeFrameSearchVisible(true)
        }
    }
    // Backing store for get/setUrlInterceptor; starts null.
    private var urlHandler: ((String)->Boolean)? = null
}
