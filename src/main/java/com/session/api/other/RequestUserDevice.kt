package com.session.api.other

import android.os.Build
import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.interfaces.firebaseOpt
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.ResponceData

/**
 * Registers this device for the signed-in user: its id, the push token (when a push service is
 * there) and the app build, so the server can reach the device.
 */
class RequestUserDevice : Request<ResponceData>(ResponceData::class.java, "UserDevice") {

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): ResponceData? {
        val device = JSONObject()
            .put("device_id", DeviceIdentifier.ID())
            .put("push_token", firebaseOpt?.getToken())
            .put("platform", "android")
            .put("os", Build.VERSION.RELEASE)
            .put("build", AppInfo.getAppVersionCode())
        return RequestUtil.Load(javaClass.simpleName, ResponceData::class.java, CoreConst.Domain() + "users/device",
            EMethod.Post, JSONObject().put("device", device), false, null, null, Core.token.get(), false)
    }
}
