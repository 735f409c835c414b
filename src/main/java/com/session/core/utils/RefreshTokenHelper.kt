/*
 * Renews the access token by posting a refresh_token grant as JSON to CoreConst.token() and saving
 * the returned token pair. perform returns true only when both new tokens were parsed and saved.
 * With force set, missing tokens clear the current user and both tokens. A refresh that fails
 * without an exception from the request also clears the user cache and calls CoreStarter.Splash.
 */
package com.session.core.utils

import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.api.requestProfile
import com.session.core.data.DataResultPhoneSend
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.HistoryHelper
import com.garraria.Logger
import com.garraria.parser.ParserUtils
import com.garraria.updater.JsonBuilder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

object RefreshTokenHelper {

    @JvmStatic
    @JvmOverloads
    fun perform(tokenMy: String?, force: Boolean = true): Boolean {
        try {
            val token = Core.token.get()

            if (tokenMy == null || tokenMy != token)
                return false

            // Without both tokens no refresh can be made. With force, the user and both tokens are
            // cleared, but the cache is kept and Splash is not started on this path.
            if (Core.refreshToken.isEmpty() || Core.token.isEmpty()) {
                if (force) {
                    UserHelper.removeCurrentUser()
                    Core.refreshToken.clear()
                    Core.token.clear()
                }

                return false
            }

            val refreshToken = Core.refreshToken.get()

            val tokenSource = TokenSource.getLastTokenSource()
            // A missing token source, or one that cannot refresh, skips the request and falls
            // through to the logout path below.
            if (tokenSource != null && tokenSource.canRefreshToken) {
                try {
                    val json = JsonBuilder.create().set("grant_type", "refresh_token")
                        .set("access_token", token).set("phone_id", DeviceIdentifier.ID())
                        .set("client_id", tokenSource.clientId)
                        .set("client_secret", tokenSource.clientSecret)
                        .set("refresh_token", refreshToken).toString()

                    val url = CoreConst.token()

                    // A new client is built for each call. execute blocks for up to these
                    // timeouts, so perform cannot run on Android's main thread.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS).build()

                    val request: Request = Request.Builder().url(url)
                        .method(
                            "POST", json.toRequestBody(
                                "application/json; charset=utf-8".toMediaType()
                            )
                        )
                        .header("ContentType", "application/json")
                        .header("User-Agent", AppInfo.getUserAgent())
                        .header("Connection", "keep-alive").build()

                    val res = client.newCall(request).execute()
                    val upBody = res.body?.string()

                    val tokenResult = DataResultPhoneSend()
                    val ok = ParserUtils.JSONParser.ParseText(tokenResult, upBody)
                    // Both tokens must be parsed. A body without them, or one that fails to parse,
                    // is logged with the HTTP code and leads to the logout path.
                    if (ok && tokenResult.access_token != null && tokenResult.refresh_token != null) {
                        Core.token.saveWithoutEvent(tokenResult.access_token)
                        Core.refreshToken.saveWithoutEvent(tokenResult.refresh_token)
                        val usr = requestProfile.cacheData
                        if (usr != null)
                            UserHelper.checkCurrentUser(usr)

                        HistoryHelper.add("RefreshToken ok")
                        Logger.send("ErrorRefreshToken", "refresh token ok", "")
                        return true
                    } else
                        Logger.send("ErrorRefreshToken", "no token " + res.code, "")

                } catch (e: Exception) {
                    // An exception from the request or parsing returns false here, skipping the
                    // logout below, so the user and tokens are kept.
                    Logger.send("ErrorRefreshToken", e, "")
                    return false
                }
            }
            HistoryHelper.add("RefreshToken fail")
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        //logout
        if (force) {
            // Reached after a response without tokens, an unusable token source or a Throwable.
            // With force, the user is removed, the cache is cleared with reason "refresh error"
            // and the splash is started on BaseApp.current.
            UserHelper.removeCurrentUser()
            Core.cleanUserCache(reason = "refresh error")
            CoreStarter.Splash(BaseApp.current)
        }

        return false
    }

}
