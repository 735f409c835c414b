/*
 * Declares subscription dialogs and purchase actions. dialogNoSessions varies by EType, and
 * dialogBuySubscription takes a force flag.
 */
package com.session.core.interfaces

interface ISubscriptionHelper {
    enum class EType {
        ForSubscription,
        ForLessThen50,
        ForLessons,
        Recommendation
    }

    fun dialogNoSessions(type: EType)
    fun dialogNoSubscription()
    fun buySubscription()
    fun dialogAmount()
    fun dialogNoSessionsForCall()
    fun validateSubscription()
    fun dialogBuySubscription(force: Boolean)
}
