/*
 * Builds the backend base URLs and the OAuth token request URLs. The test flag in Core switches
 * each domain getter between a custom override or the test host and the release host. The release
 * host itself depends on the TAG_API2 tag. Each token builder starts from token(), which is built
 * on DomainOnly(), then appends the grant type and client fields from TokenSource followed by the
 * caller's query parameters.
 */
package com.session.core

import com.session.core.extensions.getEncoded
import com.session.core.interfaces.IFirebaseHelper
import com.session.core.utils.PhoneUtils
import com.session.core.utils.Tags
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.modules.Helpers
import java.net.URLEncoder

object CoreConst {

    @JvmStatic
    fun Domain(): String =
        if (Core.TestDomain.get())
            (if (Core.CustomDomain.get() != null) Core.CustomDomain.get() else TestDomain) + "/api/"
        else
            releaseDomain + "/api/"

    /**
     * Chooses the host the same way Domain() does but adds no "/api/" suffix, which is why token()
     * builds on it.
     */
    @JvmStatic
    fun DomainOnly(): String =
            if (Core.TestDomain.get())
                Core.CustomDomain.get() ?: TestDomain
            else
                releaseDomain

    /**
     * Always returns the release API path, whatever the test flag says.
     */
    @JvmStatic
    fun DomainRelease(): String = releaseDomain + "/api/"

    /**
     * In test mode a set CustomDomainWebSocket is used, otherwise the ws test host; release mode
     * uses the wss host.
     */
    @JvmStatic
    fun DomainWebSocket(): String =
        if (Core.TestDomain.get()) if (Core.CustomDomainWebSocket.get() != null) Core.CustomDomainWebSocket.get() else "ws://ws.test-backend.example" else "wss://wss.backend.example"

    fun token(): String {
        return DomainOnly() + "/oauth/v2/token"
    }

    /**
     *
     * @param company_id
     * компания, от имени которой будет вход, id_compamy
     * @param code
     * смс код пришедший на телефон
     */
    fun tokenCode(phone: String, country_id: Int, country_code: Int, code: String, company_id: Int?, device_id: String): String {
        // Only the phone is normalized, through PhoneUtils.getClearPhone. The "+" before
        // country_code is literal, so country_code 7 gives "&country_code=+7". company_id is
        // appended only when it is non-null.
        return (token() + "?grant_type=" + TokenSource.Phone.grantType
                + "&client_id=" + TokenSource.Phone.clientId
                + "&client_secret=" + TokenSource.Phone.clientSecret
                + "&phone_number=" + PhoneUtils.getClearPhone(phone)
                + "&phone_id=" + device_id
                + "&country_code=+" + country_code
                + "&country_id=" + country_id
                + "&validation_code=" + code
                + if (company_id == null) "" else "&company_id=" + company_id)
    }

    /**
     * Авторизация через id, страну и токен
     */
    fun tokenExternal(country: Int, id: Int, token: String): String {
        // The grant type and token pass through getEncoded, while id and country are appended as
        // plain integers.
        return (token() + "?grant_type=" + TokenSource.External.grantType.getEncoded()
                + "&client_id=" + TokenSource.External.clientId
                + "&client_secret=" + TokenSource.External.clientSecret
                + "&id=" + id
                + "&code=" + token.getEncoded()
                + "&country=" + country)
    }

    /**
     * Авторизация через логин и пароль
     */
    fun tokenLogin(login: String, password: String, phone: String, company_id: Int?): String {
        // The template leaves five %s slots, filled in order with login, password, phone, device
        // id and an optional company_id suffix.
        val params = token() + "?grant_type=" + TokenSource.Login.grantType +
                "&client_id=" + TokenSource.Login.clientId +
                "&client_secret=" + TokenSource.Login.clientSecret + "&email=%s&password=%s&phone=%s&phone_id=%s%s"
        // Login, password and the cleaned phone are URL-encoded, DeviceIdentifier.ID() is inserted
        // as is, and the last slot stays empty when company_id is null.
        return String.format(params, URLEncoder.encode(login), URLEncoder.encode(password),
                        URLEncoder.encode(PhoneUtils.getClearPhone(phone)), DeviceIdentifier.ID(),
                        if (company_id == null) "" else """&company_id=$company_id""")

    }

    /**
     * авторизация через номер получения смс кода
     */
    fun tokenPhone(phone: String, country_id: Int, country_code: Int, company_id: Int?, device_id: String, check_id: String?): String {
        // A non-null check_id selects the SmsRu grant with the encoded check id; otherwise the
        // Phone grant is used.
        val res: String = if (check_id != null) ("?grant_type=" + TokenSource.SmsRu.grantType
                + "&client_id=" + TokenSource.SmsRu.clientId
                + "&client_secret=" + TokenSource.SmsRu.clientSecret
                + "&check_id=" + java.net.URLEncoder.encode(check_id))
            else {
                val utils: IFirebaseHelper? = Helpers.get(IFirebaseHelper::class.java)
                // The package parameter is added only when Helpers supplies an IFirebaseHelper
                // that reports Play Services available for BaseApp.current.
                val firebasePkg = if (utils != null && utils.isGooglePlayServicesAvailable(BaseApp.current)) "&package=${AppInfo.getPackageName()}" else ""
                "?grant_type=" + TokenSource.Phone.grantType + "&client_id=" + TokenSource.Phone.clientId +
                        "&client_secret=" + TokenSource.Phone.clientSecret + firebasePkg
            }
        // res already begins with "?", so the shared phone, device, country and optional company
        // parameters follow with "&".
        return (token() + res + "&phone_number=" + PhoneUtils.getClearPhone(phone)
                + "&phone_id=" + device_id
                + "&country_code=+" + country_code
                + "&country_id=" + country_id
                + if (company_id == null) "" else "&company_id=" + company_id)
    }

    /**
     * The getter is evaluated on every access, so a change to TAG_API2 applies to the next URL
     * built.
     */
    @JvmStatic
    val releaseDomain: String
        get() = if (Tags.TAG_API2.get()) "https://api2.backend.example" else "https://api.backend.example"
    /**
     * Exposes the same getter as a function under the JVM name releaseDomainOf.
     */
    @JvmName("releaseDomainOf") fun getReleaseDomain() = releaseDomain

    const val TestDomain = "http://api.test-backend.example"
}
