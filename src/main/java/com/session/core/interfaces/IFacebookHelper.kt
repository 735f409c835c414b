package com.session.core.interfaces

import android.os.Bundle
import android.view.View

interface IFacebookHelper {
    fun sendTracking(view: View)
    /**
     * value and bundle default to null, so only name is required.
     */
    fun sendCustomTracking(name: String, value: Double? = null, bundle: Bundle? = null)
    fun logPushUrl(url: String)
}
