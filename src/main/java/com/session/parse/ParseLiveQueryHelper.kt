/*
 * Manages live query subscriptions on one lazily created client, and runs a repeating reconnect
 * task while the counter kept here is above zero. subscribeHandler and unsubscribeHandler share an
 * atomic counter: each subscribe starts the task if it is not already running, and the unsubscribe
 * that brings the count to zero stops it. The config functions wait for Parse initialization on
 * the main dispatcher, then subscribe or unsubscribe the same lazily built query instance.
 */
package com.session.parse

import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.livequery.ParseLiveQueryClient
import com.parse.livequery.SubscriptionHandling
import com.garraria.AppInfo
import com.garraria.Logger
import com.garraria.RepeatingTask
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object ParseLiveQueryHelper {
    private val parseLiveQueryClient by lazy {
        ParseLiveQueryClient.Factory.getClient()
    }

    private val queryConfigs by lazy {
        ParseQuery<ParseObject>("Configs").apply {
            // The range is inclusive at both ends: build 42 matches a row with fromVersion 40 and
            // toVersion 42, but not one with toVersion 41.
            whereLessThanOrEqualTo("fromVersion", AppInfo.getAppVersionCode())
            whereGreaterThanOrEqualTo("toVersion", AppInfo.getAppVersionCode())
        }
    }

    // Keeps the live query socket connected while there are subscribers
    private val serviceWSS = object : RepeatingTask() {
        override fun getTimeout(): Int =
                5000

        override fun process() {
            try {
                // Errors are only printed, so a failed reconnect attempt does not stop the task.
                parseLiveQueryClient.connectIfNeeded()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private var subscribes = AtomicInteger(0)

    internal fun subscribeHandler(
        query: ParseQuery<ParseObject>,
        callback: SubscriptionHandling.HandleEventsCallback<ParseObject>
    ) {
        parseLiveQueryClient.subscribe(query).handleEvents(callback)
        subscribes.incrementAndGet()
        // The check means a second subscriber does not start the task again while it is already
        // running.
        if (!serviceWSS.isStarted) {
            serviceWSS.start()
        }
    }

    internal fun unsubscribeHandler(query: ParseQuery<ParseObject>) {
        parseLiveQueryClient.unsubscribe(query)
        if (subscribes.decrementAndGet() == 0) {
            serviceWSS.stop()
        }
    }

    fun hasSubscribes(): Boolean {
        return subscribes.get() > 0
    }

    internal fun subscribeConfigs() = GlobalScope.launch(Dispatchers.Main) {
        try {
            // Join suspends until Parse initialization completes, so the lazy client and query are
            // first touched only after it.
            Parse.initParseJob.join()
            subscribeHandler(queryConfigs) { _, event, parseObject ->
                ParseConfigHelper.CheckChange(parseObject, event)
            }
        } catch (e: Throwable) {
            Logger.send("ErrorParseLQ", e)
        }
    }

    fun unsubscribeConfigs() = GlobalScope.launch(Dispatchers.Main) {
        try {
            Parse.initParseJob.join()
            unsubscribeHandler(queryConfigs)
        } catch (e: Throwable) {
            Logger.send("ErrorParseLQ", e)
        }
    }
}
