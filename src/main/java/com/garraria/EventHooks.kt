/*
 * Routes every Run call to one optional global callback, onInvoke. The callback gets the source
 * object, a reason string, an optional message and optional data, and its result is handed back to
 * the caller. When no callback is set, Run returns null. The constants are the reason values.
 */
package com.garraria

object EventHooks {

    /**
     * This is shared state, so assigning it replaces the handler for every caller.
     */
    var onInvoke: Function4<Any, String?, String?,Any?, Any?>? = null

    @JvmStatic
    @JvmOverloads
    fun Run(obj: Any, reason: String, message: String? = null, data: Any? = null): Any? {
        return onInvoke?.invoke(obj, reason, message, data)
    }

    @JvmField val ReasonInit = "ReasonInit"
    /**
     * The string value differs from the field name, and handlers comparing by value must use the
     * value.
     */
    @JvmField val AfterSetData = "ReasoneSetData"
    @JvmField val BeforeSetData = "ReasonBeforeSetData"
    @JvmField val OnCreate = "onCreate"
    @JvmField val OnStart = "onStart"
    @JvmField val OnConfigApply = "OnConfigApply"
    @JvmField val OnNavigate = "OnNavigate"
    @JvmField val OnNavigateFirst = "OnNavigateFirst"
    @JvmField val OnShowDialog = "OnShowDialog"
    @JvmField val OnEvent = "OnEvent"
    @JvmField val MyFunctions = "MyFunctions"
    @JvmField val RequestPrice = "RequestPrice"
    @JvmField val ConnectionError = "ConnectionError"
    @JvmField val BeforeOnSetValue = "BeforeOnSetValue"
    @JvmField val AfterOnSetValue = "AfterOnSetValue"
    @JvmField val ApplicationCrash = "ApplicationCrash"
    @JvmField val OnRunInAppUrl = "OnRunInAppUrl"
    @JvmField val OnSendRequest = "OnSendRequest"
    @JvmField val OnResponce = "OnResponce"

    @JvmField val OnScreenLayout = "OnScreenLayout"
    @JvmField val OnShellSetContent = "OnShellSetContent"
}
