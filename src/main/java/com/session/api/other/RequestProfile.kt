/*
 * Loads, checks and updates the user's profile on the users endpoint, with a cached copy that
 * isDebug and hasMemberId read. sendSync picks the call by argument count: none sends a GET, two
 * post an email and password to the email check, and any other count sends a PUT whose nine
 * positions ArgsLang and ArgsStatus fill. Afterwards the result may switch account and reload,
 * reload when guarantor_code is missing, apply test flags, and have code_raw forced to 600.
 * isSuccess accepts only 200, so any 600 counts as failure.
 */
package com.session.api.other

import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultProfile
import com.session.core.extensions.getStr
import com.session.core.extensions.json
import com.session.core.interfaces.IUserApi
import com.session.core.interfaces.api
import com.session.core.utils.Tests
import com.session.core.utils.UserHelper
import com.garraria.Logger
import com.garraria.ScreenUtils
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request

class RequestProfile : IUserApi.IRequestProfile() {
    private var firstRequest = true
    /**
     * With no cache, hasCache() short-circuits before getCacheData()!! runs; otherwise this is
     * true only for the exact surname "Debug".
     */
    override val isDebug: Boolean get() {
        return hasCache() && getCacheData()!!.surname != null && getCacheData()!!.surname == "Debug"
    }

    override fun getCacheType(): Int {
        return 1
    }

    override fun isSuccess(result: Request.Response<DataResultProfile>): Boolean {
        return result.data.code_raw != null && result.data.code_raw == 200
    }

    override fun onSuccess(result: Request.Response<DataResultProfile>) {
        super.onSuccess(result)
        BaseApp.getCurrent().setLanguage(result.data)
    }

    override fun onSave(response: Request.Response<DataResultProfile>) {
        super.onSave(response)


        UserHelper.checkCurrentUser(response.data)
    }

    /**
     * Only the seventh slot is set, which sendSync sends as language; ArgsStatus likewise sets
     * only the ninth slot, which is sent as profileStatus.
     */
    override fun ArgsLang(lang: Int?): Array<Any?> {
        return Request.Args(null, null, null, null, null, null, lang, null, null)
    }

    override fun ArgsStatus(status: String): Array<Any?> {
        return Request.Args(null, null, null, null, null, null, null, null, status)
    }

    override fun hasMemberId(): Boolean {
        return getCacheData()?.member_id != null
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultProfile? {
        var result: DataResultProfile
        // Captured before any request so the final check can tell whether the token changed during
        // the call.
        val tokenKey = Core.Token.get()
        val url = CoreConst.Domain() + "users"
        val url_check = CoreConst.Domain() + "users/check/email"

        if (args.isNotEmpty()) {
            // Exactly two arguments mean an email check; one argument or three or more fall
            // through to the PUT, e.g. a single argument fills only name.
            if (args.size == 2) {
                val container = JsonBuilder.create().set("email", args[0]).set("password", args[1])
                result = RequestUtil.Load(
                    RequestProfile::class.java.simpleName,
                    DataResultProfile::class.java,
                    url_check,
                    EMethod.Post,
                    container,
                    true,
                    null,
                    null,
                    Core.Token.get(),
                    true
                )
                if (result.code_raw == 403) {
                    result.error = ScreenUtils.getStr("error")
                } else if (!result.isHttpOk) {
                    result.error = ScreenUtils.getStr("error")
                }
            } else {
                try {
                    val jsonObject = json()
                        .obj("user")
                        .set("name", args.getOrNull(0))
                        .set("surname", args.getOrNull(1))
                        .set("birthDate", args.getOrNull(2))
                        .set("city", args.getOrNull(3))
                        .set("gender", args.getOrNull(4))
                        .set("photo", args.getOrNull(5))
                        .set("language", args.getOrNull(6))
                        .set("email", args.getOrNull(7))
                        .set("profileStatus", args.getOrNull(8))

                    result = RequestUtil.Load(
                        javaClass.simpleName,
                        DataResultProfile::class.java,
                        url,
                        EMethod.Put,
                        jsonObject.toString(),
                        true,
                        null,
                        null,
                        Core.Token.get(),
                        true
                    )
                } catch (e: Exception) {
                    // Errors while building or sending become a logged result with code 600 and
                    // the exception message.
                    result = DataResultProfile()
                    result.code_raw = 600
                    result.error = e.message
                    Logger.send(e)
                }
            }

        } else {
            result = RequestUtil.Load(
                RequestProfile::class.java.simpleName,
                DataResultProfile::class.java,
                url,
                EMethod.Get,
                null,
                true,
                null,
                null,
                Core.Token.get(), true
            )
        }
        // A member_id with no accounts counts as failure even after an OK HTTP call.
        if (result.member_id != null && (result.accounts == null || result.accounts.isEmpty()))
        {
            result.code_raw = 600
            result.error = getStr("error")
        }

        if (hasIssue2398 && result.isHttpOk && AppType.getCurrent().isClient())
        {
            // Переключаемся на аккаунт компании 5, если он не текущий
            val clientAccount = result.accounts?.firstOrNull { it.company_id == 5 }
            // Switches only to an account with an id whose member_id differs from the profile's;
            // if the switch succeeds the profile is fetched again, otherwise the result is marked
            // 600.
            if (clientAccount != null && clientAccount.id != null && clientAccount.member_id != result.member_id)
            {
                val switchResponse = api.userApi.postChangeAccount.SendInline(clientAccount.id)
                if (switchResponse.isOk)
                {
                    result = RequestUtil.Load(
                        RequestProfile::class.java.simpleName,
                        DataResultProfile::class.java,
                        url,
                        EMethod.Get,
                        null,
                        true,
                        null,
                        null,
                        Core.Token.get(), true
                    )
                }
                else
                    result.code_raw = 600
            }
        }

        // Applies only after the check or the PUT, since the no-argument call was already a GET;
        // the new response replaces the earlier one.
        if (result.code_raw != null && result.code_raw == 200 && result.guarantor_code == null && args.isNotEmpty()) {
            // Нет guarantor_code — запрашиваем профиль повторно
            result = RequestUtil.Load(
                RequestProfile::class.java.simpleName,
                DataResultProfile::class.java,
                url,
                EMethod.Get,
                null,
                true,
                null,
                null,
                Core.Token.get(), true
            )
        }
        // Test hook that fails only the first call; firstRequest is cleared only while the flag is
        // on.
        if (firstRequest && Tests.ProfileFirstError) {
            firstRequest = false
            result.code_raw = 600
        }
        // Test hook: a null or empty account list gets one new DataUserAccount, then the first
        // account gets cheque_whole_period set to 1.
        if (Tests.ChequeWholePeriod) {
            if (result.accounts == null) result.accounts = ArrayList()
            if (result.accounts != null && result.accounts.size == 0) result.accounts.add(DataResultProfile.DataUserAccount())
            result.accounts?.getOrNull(0)?.let { it.cheque_whole_period = 1 }
        }
        // Токен сменился во время запроса
        if (tokenKey != Core.Token.get()) {
            // The 600 makes isSuccess reject a profile fetched under a token that is no longer
            // current.
            result.code_raw = 600
        }
        return result

    }

    /**
     * Always true, so only the other conditions gate the account switch in sendSync.
     */
    @JvmField
    val hasIssue2398: Boolean = true

    override fun sendTestSync(vararg args: Any?): DataResultProfile? {
        val res = DataResultProfile()
        res.code_raw = 404
        return res
    }
}
