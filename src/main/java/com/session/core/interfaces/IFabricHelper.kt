/*
 * Contract for crash-report and analytics calls: setup, login and sign-up events, logs, custom
 * events and purchases.
 */
package com.session.core.interfaces

interface IFabricHelper {
    fun initFabric()
    fun setCrashInfo(info: String)
    fun logLogin()
    fun logSignUp()
    fun log(tag: String?, message: String?)

    fun onCustomEvent(name: String? = null, attributes: Map<String, String>)

    fun createPurchaseEvent(): IFabricPurchaseEvent
    fun logPurchase(event: IFabricPurchaseEvent)
}
