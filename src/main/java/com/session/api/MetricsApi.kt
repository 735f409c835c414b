/*
 * Builds the JSON payloads for the usage-metrics endpoint and declares the POST request that sends
 * them. Both args functions attach the same device and app metadata: platform, client or business
 * app type, build code, device name, OS release and device id. argsAction adds one action entry
 * stamped with the current time, and argsActionList gathers the bodyJson of already built results
 * into the actions array. Either result goes to the action request, whose body template %0 takes
 * argument slot 0.
 */
package com.session.api

import android.annotation.SuppressLint
import android.os.Build
import com.session.core.AppType
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.json
import com.session.core.interfaces.IMetricsApi
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.TimeUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import java.text.SimpleDateFormat

class MetricsApi : IMetricsApi {
    /**
     * The date pattern ends in Z, so the offset is written in a form like +0300. A new
     * SimpleDateFormat is made on each call, which keeps the shared non-thread-safe formatter
     * problem out of this method.
     */
    @SuppressLint("SimpleDateFormat")
    override fun argsAction(screen:String, action:String, data:String, value:String) =
        arrayOf<Any?>(json()
            .set("platform", "Android")
            .set("app", if (AppType.current.isClient) "user" else "business")
            .set("build", AppInfo.getAppVersionCode().toString())
            .set("device", AppInfo.getDeviceName())
            .set("os", Build.VERSION.RELEASE)
            .set("device_id", DeviceIdentifier.ID())
            .array("actions").add()
                .set("date", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(TimeUtils.getNow()))
                .set("screen", screen)
                .set("action", action)
                .set("data", data)
                .set("value", value)
        )

    /**
     * Each result contributes its bodyJson unchanged and in list order; an empty list yields an
     * empty actions array.
     */
    @SuppressLint("SimpleDateFormat")
    override fun argsActionList(listActions:List<DataResultDynamic>) =
        arrayOf<Any?>(json()
            .set("platform", "Android")
            .set("app", if (AppType.current.isClient) "user" else "business")
            .set("build", AppInfo.getAppVersionCode().toString())
            .set("device", AppInfo.getDeviceName())
            .set("os", Build.VERSION.RELEASE)
            .set("device_id", DeviceIdentifier.ID())
            .set("actions", JSONArray().apply { listActions.forEach { put(it.bodyJson) } })
        )

    override val action: SimpleRequestDynamic by lazy { SimpleRequestDynamic("MetricsApi_Action", "action", 0, false, EMethod.Post, "%0") }
}
