/*
 * Declares the helper contract for event tracking, dynamic links, token lookup, SMS retriever
 * start and Google Play services checks; the link methods are suspend functions and need a
 * coroutine.
 */
package com.session.core.interfaces

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

interface IFirebaseHelper {
    fun sendTracking(view: View)
    fun sendCustomTracking(eventName: String, params: Map<String, Any>)
    /**
     * Returns a non-null Uri, whereas createDynamicInviteLink may yield null.
     */
    suspend fun createDynamicLink(link: String): Uri
    fun getToken(): String?
    suspend fun createDynamicInviteLink(link: String): Uri?
    fun requestStartSMSRetriever()
    fun isGooglePlayServicesAvailable(context: Context): Boolean
    fun registerIosApp(app: DataIosApp)
    suspend fun getFirebaseDynamicLink(intent: Intent): Uri?
    fun registerDynamicLinkDomain(domain: String)
    fun sendFirebaseDynamicLink(intent: Intent)
}
