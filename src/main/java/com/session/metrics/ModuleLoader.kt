/*
 * Queues user actions and screen views as dynamic records and sends them to the metrics API in
 * batches. logAction and sendTracking each add one record to actionList under its lock. Once the
 * list holds 30 records, a copy is sent and the list is cleared. A failed send puts the batch back
 * and persists the list through saveActionList. onLoad registers the loader as the IMetricsHelper,
 * so other modules reach it through Helpers.
 */
package com.session.metrics

import android.view.View
import com.session.core.Core
import com.session.core.Urls
import com.session.core.interfaces.IMetricsHelper
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.garraria.EventsUtils
import com.garraria.TimeUtils
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class ModuleLoader : IModuleLoader(), IMetricsHelper {
    override fun getName() = "metrics"
    private val sendThreshold = 30

    private val actionStorage = SettingHelper.Storage(EventsUtils.Id("MetricsActionList"), ArrayList<String>()).apply { cacheType = SettingHelper.CacheType.SolidFile }
    /**
     * Loaded from storage on first use, so records persisted earlier are queued ahead of any new
     * one.
     */
    private val actionList by lazy {
        actionStorage.get().map { DataResultDynamic(it) }.toMutableList()
    }

    private fun sendMetrics(metrics: List<DataResultDynamic>) {
        api.metricsApi.action.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic>{
            override fun onError(response: Request.Response<DataResultDynamic>?) {
                // Return the unsent batch to the queue and persist it
                synchronized(actionList) {
                    actionList.addAll(metrics)
                }
                saveActionList()
            }

            override fun onSuccess(response: Request.Response<DataResultDynamic>?) {

            }
        }, *api.metricsApi.argsActionList(metrics))
    }

    override fun logAction(screen: String, action: String, data: String?, value: String?) {
        val dynamic = DataResultDynamic()
        dynamic.setDate(TimeUtils.getNow(),"yyyy-MM-dd'T'HH:mm:ssZ", "date" )
        dynamic.setString(screen, "screen")
        dynamic.setString(action, "action")
        dynamic.setString(data ?: "", "data")
        dynamic.setString(value ?: "", "value")

        synchronized(actionList) {
            actionList.add(dynamic)
            // Flushes when the size reaches sendThreshold. The 30th record makes the size 30, and
            // 30 > 29, so all 30 are sent. A copy is sent because the list is cleared right after.
            if (actionList.size > sendThreshold - 1) {
                sendMetrics(actionList.toList())
                actionList.clear()
            }
        }
    }

    override fun onLoad() {
        Helpers.register(IMetricsHelper::class.java.name, this)
    }

    override fun saveActionList() {
        synchronized(actionList) {
            // Without a cached token nothing is written, and the stored list keeps its earlier
            // contents.
            if (Core.token.hasCache()) {
                val list = ArrayList<String>()
                for (item in actionList) {
                    list.add(item.toString())
                }
                actionStorage.save(list)
            }
        }
    }

    override fun sendTracking(content: View) {
        if (content is IScreenGetUrl ) {
            val url = content.getInAppUrl()
            // The matched URL pattern becomes the screen key when there is one; a null result
            // falls back to the raw URL. The raw URL is always kept as the value.
            val pattern = Urls.searchUrlPattern(url)
            logAction(pattern ?: url, "view", "url", url)
        } else {
            val key = content.javaClass.toString()
            val value = (content as? IScreen)?.title?.toString() ?: ""

            logAction(key, "view", "title", value)
        }
    }

}
