/*
 * Tracking contract: initialise with an API key, send named events with value maps, or track a
 * View.
 */
package com.session.core.interfaces

import android.view.View

interface IAppflyerHelper {
    fun initLib(apiKey: String)
    fun sendCustomTracking(name: String, values: Map<String, Any>)
    fun sendTracking(view: View)
}
