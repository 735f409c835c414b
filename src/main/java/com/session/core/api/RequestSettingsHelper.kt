/*
 * Configures the app's HTTP stack: it builds an OkHttp client with a persistent cookie jar and a
 * user-agent interceptor, then installs it into Glide, RequestUtil.client and the
 * HttpsURLConnection defaults. It also records in storage which mode was last chosen. setup()
 * reads the stored isSetupSkipSSL flag and rebuilds clients only when it is true, while
 * createActualOkHttpClient hands out a fresh builder without installing it anywhere.
 */
package com.session.core.api

import androidx.annotation.Keep

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.session.core.utils.Delayed
import com.session.core.utils.glide.OkHttpUrlLoader
import com.garraria.AppInfo
import com.garraria.setting.SettingHelper
import com.garraria.setting.StorageIndex

import okhttp3.OkHttpClient

import java.io.InputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

internal object RequestSettingsHelper
{
    // Persisted flag with an Internal cache type that defaults to false; the createNoSSLClients
    // and createStandartSSLClients paths write it, and setup() and createActualOkHttpClient read
    // it.
    var isSetupSkipSSL: SettingHelper.Storage<Boolean> = SettingHelper.Storage("RequestSettingsHelper_isSetupSSL", false).apply { cacheType = SettingHelper.CacheType.Internal }

    // Stays null until assigned from outside; while null, createClients skips both Glide loader
    // replacements.
    var glide : Glide? = null
    // Captured once when the object initialises, before any createClients call replaces the
    // platform defaults, so later clients still get the original factory and verifier.
    private val defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    private fun createClients(factory: SSLSocketFactory, manager: X509TrustManager, verify: HostnameVerifier)
    {
        val httpClient = createOkHttpClient(factory, manager, verify).build()
        // Glide's loader is replaced both through Delayed.Run(100) and directly on the next line,
        // so the same client is registered twice.
        Delayed.Run(100){
            glide?.registry?.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(httpClient))
        }
        glide?.registry?.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(httpClient))
        try
        {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
           HttpsURLConnection.setDefaultSSLSocketFactory(factory)
        }
        catch(ignored: Exception)
        {
            ignored.printStackTrace()
        }
        HttpsURLConnection.setDefaultHostnameVerifier(verify)
        HttpsURLConnection.setDefaultHostnameVerifier(verify)
        // Assigned last, after Glide and the HttpsURLConnection defaults already point at the same
        // client.
        RequestUtil.client = httpClient
    }


    private fun createNoSSLClients()
    {
        // The flag is written before the clients are built, so the stored mode is updated even if
        // client creation fails.
        StorageIndex.saveIfNotEqual(isSetupSkipSSL, true)
        // Clients keep the default certificate and host name checks
        createClients(
                defaultSocketFactory,
                SessiaX509TrustManager(), defaultHostnameVerifier)
    }

    private fun createOkHttpClient(
            factory: SSLSocketFactory,
            manager: X509TrustManager,
            verify: HostnameVerifier): OkHttpClient.Builder
    {
        val builder = OkHttpClient.Builder()
                .cookieJar(PersistenceCookieJar())
                .addInterceptor(UserAgentInterceptor())
                .hostnameVerifier(verify)
        // The socket factory and trust manager are applied only on OS version 21 and above; older
        // versions keep OkHttp's own defaults.
        if(AppInfo.getOsVersion() >= 21)
            builder.sslSocketFactory(factory, manager)
        return builder
    }

    @Keep
    private fun createStandartSSLClients()
    {
        // Stores false only when the value differs, then installs clients built from the captured
        // defaults.
        StorageIndex.saveIfNotEqual(isSetupSkipSSL, false)

        createClients(
                defaultSocketFactory,
                SessiaX509TrustManager(),
                defaultHostnameVerifier
                )
    }

    // Returns an unbuilt builder, so callers can add their own settings before build(); nothing is
    // installed globally here.
    fun createActualOkHttpClient(): OkHttpClient.Builder =
            if(isSetupSkipSSL.get())
            {
                createOkHttpClient(
                        defaultSocketFactory,
                        SessiaX509TrustManager(), defaultHostnameVerifier)
            }
            else
            {
                createOkHttpClient(
                        defaultSocketFactory,
                        SessiaX509TrustManager(),
                        defaultHostnameVerifier
                )
            }

    fun setup()
    {
        // A false flag leaves whatever clients already exist untouched.
        if(isSetupSkipSSL.get())
            createNoSSLClients()
    }
}
