/*
 * Implements X509TrustManager by passing client and server certificate checks to the platform's
 * default trust manager, which is looked up once at construction. When skipSSL is true, every
 * check returns without checking and no accepted issuers are reported. If the default manager
 * cannot be obtained, checks fail with CertificateException, while getAcceptedIssuers returns an
 * empty array.
 */
package com.session.core.api

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// Delegates to the platform trust manager; when skipSSL is set, all checks are bypassed.
class SessiaX509TrustManager(
    private val skipSSL: Boolean = false
) : X509TrustManager {

    /**
     * Stays null when the factory lookup or init throws, or when it does not yield exactly one
     * X509TrustManager.
     */
    private val trustManager: X509TrustManager?

    init {
        trustManager = try {
            val trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // The IllegalStateException from check is caught below, so an unexpected set of
            // managers also leaves trustManager null instead of failing construction.
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) { "Unexpected default trust managers:" + trustManagers.contentToString() }
            trustManagers[0] as X509TrustManager
        } catch (ex: Exception) {
            null
        }
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {
        if (skipSSL)
            return
        requireTrustManager().checkClientTrusted(certs, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {
        if (skipSSL)
            return
        requireTrustManager().checkServerTrusted(certs, authType)
    }

    /**
     * Turns a missing delegate into a CertificateException, so the caller sees a certificate
     * rejection and not a null error.
     */
    @Throws(CertificateException::class)
    private fun requireTrustManager(): X509TrustManager =
        trustManager ?: throw CertificateException("Default trust manager is not available")

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        if (skipSSL)
            return arrayOf()
        return trustManager?.acceptedIssuers ?: arrayOf()
    }
}
