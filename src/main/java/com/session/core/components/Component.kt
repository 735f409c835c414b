/*
 * Keeps a process-wide registry of components to attach to activities and screens. Activity
 * components are built by reflection from registered class names, with the activity as the sole
 * constructor argument, and module loaders can add more. Screen components are grouped by route;
 * injectScreen matches a screen's in-app URL against every route and adds the matching components.
 * It then tags the view so that repeat calls do nothing until extractScreen detaches and destroys
 * those components and clears the tag. Entries may be class names or instances, optionally bound
 * to one activity.
 */
package com.session.core.components

import android.view.View
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.InvokeHelper
import com.garraria.Logger
import com.garraria.modules.Modules

object Component {

    private val mainComponents = ArrayList<String>()
    private val mapScreenComponents = HashMap<String, DataScreenComponents>()
    /**
     * View tag key for the injected flag; 1 shl 28 keeps the top byte nonzero, as View.setTag(int,
     * Object) requires of keys.
     */
    private const val tagInjected = (1 shl 28)

    fun injectMain(activity: BaseActivity) {
        for (name in mainComponents) {
            val component = try {
                // Takes the first constructor, so each registered class needs one that accepts the
                // activity; a missing class, a wrong signature or a non-IComponentActivity result
                // skips that name silently.
                val constructor = InvokeHelper.createClass(name).constructors[0]
                constructor.newInstance(activity) as? IComponentActivity
            } catch (t: Throwable) {
                null
            }
            component?.let {
                activity.addComponent(it)
            }
        }
        Modules.all.forEach {
            (it as? ICoreModuleLoader)?.searchComponentActivity(activity)?.forEach { comp ->
                activity.addComponent(comp)
            }
        }
    }

    public var isFirstDebug = true

    fun registerMain(className: String) {
        mainComponents.add(className)
    }

    fun injectScreen(screen: IScreenGetUrl): Boolean {
        return try {
            // The tag makes injection run once per view; a screen that is not a View has no tag
            // and is injected on every call.
            if ((screen as? View)?.getTag(tagInjected) == true) return false
            val properUrl = screen.getInAppUrl()
            mapScreenComponents.forEach {
                // A URL may match several routes, and each match contributes its own components.
                if (it.value.isSuitableFor(properUrl)) it.value.array.forEach { objectComp ->
                    var componentScreen: IComponentScreen? = null
                    try {
                        // A component registered for a specific activity is only used on screens of that activity
                        val comp = objectComp.let { entry ->
                            if (entry is DataScreenComponent) entry.obj.takeIf {
                                // An activity-bound entry yields its object only when the view's
                                // context is that activity; otherwise it yields null and nothing
                                // is added.
                                entry.activity == (screen as? View)?.context
                            } else entry
                        }
                        componentScreen =
                            (if (comp is String) (InvokeHelper.createClass(comp).constructors[0].newInstance() as? IComponentScreen)
                            else (comp as? IComponentScreen))
                    } catch (e: Throwable) {
                        componentScreen = null
                    }
                    componentScreen?.let { component ->
                        component.injectable = true
                        screen.addComponent(component)
                    }
                }
            }
            (screen as? View)?.setTag(tagInjected, true)
            true
        } catch (e: Exception) {
            Logger.send("ErrorComponent", e)
            false
        }
    }

    fun registerScreen(url: String, className: String, activity: BaseActivity? = null) =
        registerScreenAny(url, className, activity)

    fun registerScreen(url: String, obj: IComponentScreen, activity: BaseActivity? = null) =
        registerScreenAny(url, obj, activity)

    private fun registerScreenAny(url: String, obj: Any, activity: BaseActivity? = null) {
        (if (mapScreenComponents.containsKey(url)) mapScreenComponents[url]!!
        else DataScreenComponents(url, ArrayList()).also {
            mapScreenComponents[url] = it
        }).also {
            // An activity-bound registration is stored as a DataScreenComponent data class, so
            // unregisterScreen(url, any) must be given an equal wrapper to remove it.
            val value = (activity?.let { i -> DataScreenComponent(obj, i) } ?: obj)
            if (!it.array.contains(value)) it.array.add(value)
        }
    }

    fun unregisterScreen(url: String, any: Any) {
        (if (mapScreenComponents.containsKey(url)) mapScreenComponents[url]!!
        else DataScreenComponents(url, ArrayList()).also {
            mapScreenComponents[url] = it
        }).also {
            it.array.remove(any)
        }
    }

    fun unregisterScreens(forActivity: BaseActivity) {
        mapScreenComponents.forEach { (_, obj) ->
            obj.array.removeAll { (it as? DataScreenComponent)?.activity == forActivity }
        }
    }

    fun unregisterScreen(where: (url: String, Any) -> Boolean) {
        mapScreenComponents.forEach { (key, obj) ->
            obj.array.removeAll { where(key, it) }
        }
    }

    class DataScreenComponents(val url: String, val array: ArrayList<Any>) {

        /**
         * A '%' makes the url a pattern converted by Urls.getRegex; otherwise, e.g. "/home", only
         * the identical string matches.
         */
        private val isSimpleUrl = !url.contains('%')

        private var cachedRegex: Regex? = null

        /**
         * The regex is built on first use and then cached.
         */
        val regex get() = (cachedRegex ?: Urls.getRegex(url).also { cachedRegex = it })

        fun isSuitableFor(url: String): Boolean {
            //Searches anywhere in string. To skip this, use "\\A(ROUTE)\\Z"
            return if (isSimpleUrl) url == this.url else url.contains(regex)
        }
    }

    data class DataScreenComponent(val obj: Any, val activity: BaseActivity)

    fun extractScreen(screen: IScreenGetUrl) {
        if (screen !is View) return
        if (true == screen.getTag(tagInjected)) {
            (screen as? BaseScreen)?.onDestroyScreen()
            screen.components.removeAll {
                // removeAll drops exactly the injected components, detaching each that is still
                // attached before destroying it.
                val isInjected = it.injectable
                if (isInjected) {
                    if (it.screen != null) {
                        it.onDetachScreen()
                        it.screen = null
                    }
                    it.onDestroy()
                }
                isInjected
            }
            // A negative IComponentScreen.i after removal is reported with the screen's URL.
            if (IComponentScreen.i < 0) {
                Logger.send("ErrorComponent", "i < 0", screen.getInAppUrl())
            }

            // Clearing the flag lets a later injectScreen call inject again.
            screen.setTag(tagInjected, false)
        }
    }
}
