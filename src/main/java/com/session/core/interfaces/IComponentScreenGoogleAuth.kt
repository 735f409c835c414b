/*
 * Starts Google authentication and reports a string result through the callback.
 */
package com.session.core.interfaces

interface IComponentScreenGoogleAuth {
    fun startAuth(callback: (String) -> Unit)
}
