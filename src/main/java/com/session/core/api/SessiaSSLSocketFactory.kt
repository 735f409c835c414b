/*
 * An SSLSocketFactory that delegates every call to a socket factory taken from an SSLContext. That
 * context uses a SessiaX509TrustManager, built from passAllSSL, as its only trust manager. Every
 * socket-creating overload casts the delegate's result to SSLSocket. The trust manager is exposed
 * publicly.
 */
package com.session.core.api

import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

class SessiaSSLSocketFactory(passAllSSL : Boolean = false) : SSLSocketFactory()
{
    val trustManager = SessiaX509TrustManager(passAllSSL)
    /**
     * Both fields are set only when the init block succeeds; if it catches an exception, ssf stays
     * uninitialised and any delegated call throws UninitializedPropertyAccessException.
     */
    private lateinit var ssf: SSLSocketFactory
    private lateinit var sc : SSLContext

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket
            = ssf.createSocket(s, host, port, autoClose) as SSLSocket

    override fun getDefaultCipherSuites(): Array<String> = ssf.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = ssf.supportedCipherSuites

    override fun createSocket(host: String?, port: Int): Socket = ssf.createSocket(host, port) as SSLSocket

    override fun createSocket(host: InetAddress?, port: Int): Socket = ssf.createSocket(host, port) as SSLSocket

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket
            = ssf.createSocket(host, port, localHost, localPort) as SSLSocket

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket
            = ssf.createSocket(address, port, localAddress, localPort) as SSLSocket

    init
    {
        try
        {
            sc = SSLContext.getInstance("SSL")
            // Null key managers and a null random source let the provider choose its defaults; the
            // custom trust manager replaces the default trust managers.
            sc.init(null, arrayOf<TrustManager>(trustManager), null)
            ssf = sc.socketFactory
        }
        catch(e: NoSuchAlgorithmException)
        {
            e.printStackTrace()
        }
        catch(e: KeyManagementException)
        {
            e.printStackTrace()
        }
    }
}
