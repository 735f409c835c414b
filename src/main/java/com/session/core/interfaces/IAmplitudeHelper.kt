/*
 * Analytics contract: initialise with an API key, send named events with optional JSON arguments,
 * or track a View.
 */
package com.session.core.interfaces

import android.view.View
import org.json.JSONObject

interface IAmplitudeHelper {
    fun initLib(apiKey: String)
    fun sendCustomTracking(name: String, args: JSONObject? = null)
    fun sendTracking(view: View)
}
