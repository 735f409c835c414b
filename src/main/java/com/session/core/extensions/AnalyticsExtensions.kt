/*
 * Forwards custom events and screen views to each optional analytics helper that is present,
 * skipping any that are absent. sendCustomTrackingAction builds the same title, action and extra
 * parameters as both a Bundle and a map, off the calling thread. sendTracking reports the screen
 * in the background, then records its in-app URL or class name in history.
 */
package com.session.core.extensions

import android.os.Bundle
import android.view.View

import com.session.core.interfaces.IMetricsHelper
import com.session.core.interfaces.getAppflyerHelperOpt
import com.session.core.interfaces.getFacebookOpt
import com.session.core.interfaces.getFirebaseOpt
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.searchChildScreen
import com.garraria.HistoryHelper
import com.garraria.ThreadHelper
import com.garraria.modules.Helpers

/**
 * Отправка кастомного события аналитики в фоновом потоке
 */
fun sendCustomTrackingAction(
    name: String,
    title: String? = null,
    action: String? = null,
    additionalParams: Map<String, String>? = null,
) {
    ThreadHelper.execute {
        val bundle = Bundle()
        val paramsMap = hashMapOf<String, String>()
        if(title!= null) {
            bundle.putString("title", title);
            paramsMap["title"] = title
        }
        if(action != null) {
            bundle.putString("action", action);
            paramsMap["action"] = action
        }
        // Extra parameters are added last, so a key named title or action overwrites the value set
        // above.
        additionalParams?.let {
            it.forEach {
                bundle.putString(it.key, it.value);
                paramsMap[it.key] = it.value
            }
        }
        getFacebookOpt()?.sendCustomTracking(name, bundle = bundle)
        getAppflyerHelperOpt()?.sendCustomTracking(name, paramsMap)
        getFirebaseOpt()?.sendCustomTracking(name, paramsMap)

        // For example, {a=1, b=2} becomes "a:1, b:2". It is null when there are no extra
        // parameters.
        val metricsCustomParam = additionalParams?.let {
            it.entries.map { "${it.key}:${it.value}"}.joinToString()
        }
        // A missing action is sent to the metrics helper as an empty string.
        Helpers.get(IMetricsHelper::class.java)?.logAction(name, action ?: "", title, metricsCustomParam)
    }
}

fun sendMetricsAction(screen: String, action: String, title: String? = null, params: String? = null) {
    Helpers.get(IMetricsHelper::class.java)?.logAction(screen, action, title, params)
}


/** Отправка трекинга скрина **/
fun sendTracking(baseContent: View){

    var view : View = baseContent

    // If a nested screen view is found it is reported instead of baseContent.
    searchChildScreen(baseContent)?.let { view = it }

    // These are captured variables so the background block can fill them in for the post-execute
    // block to read.
    var url : String? = null
    var clName = ""

    ThreadHelper.execute(
        { // Background
            clName = view::class.java.simpleName
            (view as? IScreenGetUrl)?.let{ url = it.getInAppUrl() }
            getAppflyerHelperOpt()?.sendTracking(view)
            getFirebaseOpt()?.sendTracking(view)
            getFacebookOpt()?.sendTracking(view)
            Helpers.get(IMetricsHelper::class.java)?.sendTracking(view)
        },

        { // PostExecute
            // Prefers the screen's in-app URL and falls back to its class's simple name.
            HistoryHelper.add(url ?:clName)
        }
    )

}
