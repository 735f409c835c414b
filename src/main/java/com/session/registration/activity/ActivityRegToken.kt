/*
 * Runs the registration and login flow inside a UINavShell. onCreate builds the shell and installs
 * a URL interceptor that saves disallowed URLs and sends the user to the phone login route. It
 * then pushes a start screen: a pending code, the business-or-client question, onboarding, the map
 * screen or phone entry. Screens report back through the companion event ids, which handle()
 * routes. A phone submission either reuses a saved user's tokens or sends the phone request, and a
 * code 418 error opens the SMS flow. A non-empty token clears the pending code and hands off to
 * AuthHelper.
 */
package com.session.registration.activity

import android.net.Uri
import android.os.Bundle
import android.text.ClipboardManager
import com.session.core.AppType
import com.session.core.Core
import com.session.core.R as UIR
import com.session.core.TokenSource
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.api.getRequestProfile
import com.session.core.data.DataParamCodeValidate
import com.session.core.data.DataResultPhoneSend
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.extensions.splitTokenizer
import com.session.core.interfaces.IFirebaseHelper
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getMapsOpt
import com.session.core.interfaces.getParseHelper
import com.session.core.runUrl
import com.session.core.sendEvent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.AuthHelper
import com.session.core.utils.InvokeHelper
import com.session.core.utils.OnDelayedClick
import com.session.core.utils.Tests
import com.session.core.utils.UserHelper
import com.session.registration.api.RegApi
import com.session.registration.ui.UIScreenRegByMyCall
import com.session.registration.ui.UIScreenRegCode
import com.session.registration.ui.UIScreenRegOnboard
import com.session.registration.ui.UIScreenRegPhone
import com.session.registration.ui.UIScreenRegQR
import com.session.registration.ui.UIScreenRegQuestionBusinessOrClient
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.ScreenUtils
import com.garraria.ShortcutBaseT
import com.garraria.modules.Helpers
import com.garraria.parser.ParserUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request.Response
import com.garraria.updater.Request.ResponseCallback

class ActivityRegToken : BaseActivity() {
    /**
     * Assigned at the start of onCreate. Every to*Screen method pushes onto it, so none may run
     * before onCreate.
     */
    internal lateinit var shell: UINavShell

    private val hasMapScreen = AppType.KICKBACKS.isCurrent()
    /**
     * Evaluated once when the activity is constructed. It is true only for non-client app types,
     * and only when the test flag is set or no last phone text is stored. In that case onCreate
     * opens the question screen instead of onboarding or the first screen.
     */
    private val hasQuestionBusinessOrClient = !AppType.current.isClient() && (Tests.ViewQuestionBusinessOrClient || Core.lastPhoneText.get() == null)
    private var hasOnboard = false

    // =================================================================================================
    // region Actions

    private fun sendPhone(data: DataParamCodeValidate) {
        // Sends phone, countryId, countryCode and a null fourth argument while showing progress,
        // and opens the code screen on success. The error handler returns true when it has dealt
        // with the error itself.
        getApi().registrationApi.requestPhoneSend
            .showProgress(arrayOf(data.phone, data.countryId, data.countryCode, null)) { toCodeScreen(data) }
            .setOnError { response ->
                if (response != null && ((response.data as? DataResultPhoneSend)?.code_raw ?: 0) == 418) {
                    // Only a response whose data is a DataResultPhoneSend with code_raw 418
                    // reaches this branch. A null response or other data type defaults to 0 and
                    // returns false.
                    val dlg = DialogMessage(this)
                    dlg.setMessage(
                        ScreenUtils.getStr("registration"),
                        ScreenUtils.getStr("sms_limit"),
                        false,
                        ScreenUtils.getStr("ok").uppercase()
                    ) {
                        // Pressing OK posts EventGoToRegSmsScreen with the same data, and handle()
                        // turns that into the authSmsGetPhone request.
                        EventGoToRegSmsScreen.sendEvent(data)
                    }.show()
                    return@setOnError true
                }

                return@setOnError false
            }
    }

    // endregion
    // =================================================================================================
    // region Methods
    private fun toCodeScreen(data: DataParamCodeValidate) {
        // Each call pushes a new code screen. onCreate calls this right after toPhoneScreen, so
        // the phone screen sits beneath it.
        val regCode = UIScreenRegCode(this, data)
        shell.addContent(regCode)
    }

    private fun toFirstScreen() {
        if (hasMapScreen) {
            // Declared outside the let block so the fallback check below can see whether the maps
            // module produced a screen.
            var nextScreen: BaseScreen? = null
            getMapsOpt()?.let {
                nextScreen = it.getStoreMapNearScreen(this)
                if (nextScreen != null) {
                    shell.addContent(nextScreen!!, true)
                }
            }

            // Covers both a missing maps module and a module that returns no screen. In either
            // case the flow falls back to phone entry.
            if (nextScreen == null) {
                toPhoneScreen(true)
            }
        } else {
            toPhoneScreen(true)
        }
    }

    private fun toOnboardScreen() {
        // Finishing onboarding continues with the same first-screen choice a fresh start would
        // make.
        val onboard = UIScreenRegOnboard(this) {
            toFirstScreen()
        }
        shell.addContent(onboard)
    }

    private fun toPhoneScreen(showConfigs: Boolean) {
        val phone = UIScreenRegPhone(this)

        // Header icons: QR login and, with multi-user enabled, the saved user list
        val customIcons = ArrayList<DataShellIcon>()
        // The QR icon is always added, and the saved-user icon is added only when multi-user is on
        // and users exist.
        customIcons.add(DataShellIcon(UIR.drawable.imgnull, object : OnDelayedClick() {
            override fun onDelayClick() {
                toQRScreen()
            }
        }))

        if (UserHelper.hasMultiUser.get() && UserHelper.hasUsers()) {
            customIcons.add(DataShellIcon("ic_chat_add_v2_svg", object : OnDelayedClick() {
                override fun onDelayClick() {
                    UserHelper.showUserList(this@ActivityRegToken, false)
                }
            }).apply { svgScale = 2.0 })
        }

        phone.customIcons = customIcons

        // showConfigs is true on the first-screen paths and false after the business-or-client
        // question.
        shell.addContent(phone, showConfigs)
    }

    private fun toQRScreen() {
        // The callback parses the scanned text as JSON into DataResultPhoneSend. It returns true
        // only when both tokens are present and saved with TokenSource.Backdoor. Parse failures
        // return false, and exceptions are also logged.
        val qr = UIScreenRegQR(this, getStr("registration")) { qs, _, _ ->
            var valid = false
            try {
                val data = DataResultPhoneSend()
                if (ParserUtils.JSONParser.ParseText(data, qs)) {
                    if (data.access_token != null && data.refresh_token != null) {
                        Core.saveToken(
                            data.access_token,
                            data.refresh_token,
                            TokenSource.Backdoor
                        )
                        valid = true
                    }
                }
            } catch (e: Exception) {
                Logger.send(e)
            }
            return@UIScreenRegQR valid
        }

        qr.addIcon(DataShellIcon(UIR.drawable.imgnull) {
            // Builds a QR value from clipboard text. It takes the URI path's last segment, cuts it
            // at the first '?' and strips ".png". For example, the path "/a/b/abc.png" yields
            // "abc", which is fed to onQRCodeRead as if scanned.
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.let {
                val text = it.text?.toString() ?: ""
                val uri = Uri.parse(text)
                val last = uri.path?.split("/")?.last()
                if (last != null) {
                    val qs = last.splitTokenizer('?')?.first()
                    if (qs != null) {
                        qr.onQRCodeRead(qs.replace(".png", ""))
                    }
                }
            }
        })
        shell.addContent(qr)
    }

    private fun toQuestionBusinessOrClientScreen() {
        val question = UIScreenRegQuestionBusinessOrClient(this) {
            // After the question is answered, the phone screen is pushed with showConfigs false.
            toPhoneScreen(false)
        }

        shell.addContent(question)
    }

    private fun toSmsRuScreen(data: DataParamCodeValidate, phone: DataResultDynamic) {
        val smsRu = UIScreenRegByMyCall(this, data, phone)
        shell.addContent(smsRu)
    }

    // endregion
    // =================================================================================================
    // region System events
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the SMS retriever only when an IFirebaseHelper is registered, and is skipped
        // silently otherwise.
        Helpers.get(IFirebaseHelper::class.java)?.requestStartSMSRetriever()

        shell = UINavShell(this, Urls.getShellToken())
        // Returning true consumes the URL. A URL not allowed here is stored in Core.nextUrl, and
        // "/login/phone" runs in its place. Developers also get a toast naming the URL.
        shell.setUrlInterceptor { url ->
            if (!Urls.canRunOnTokenActivity(url)) {
                if (Core.developer.get()) {
                    ShortcutBaseT.show("$url не разрешено открывать при регистрации")
                }

                Core.nextUrl.save(url)
                runUrl("/login/phone", shell)

                return@setUrlInterceptor true
            }
            return@setUrlInterceptor false
        }
        shell.setTitleText(ScreenUtils.getStr("registration"))

        // A stored waitCode means a code was already requested. Pushing the phone screen and then
        // the code screen restores that state, with phone beneath.
        val code = Core.waitCode.get()

        if (code != null) {
            toPhoneScreen(true)
            toCodeScreen(code)
        } else if (hasQuestionBusinessOrClient) {
            toQuestionBusinessOrClientScreen()
        } else if (hasOnboard) {
            toOnboardScreen()
        } else {
            toFirstScreen()
        }

        // Runs only after the initial screens are pushed. The view is then attached and the
        // OnCreate invoke hooks run.
        shell.runTokenUrl()
        setContentView(shell)
        InvokeHelper.Run(this, InvokeHelper.OnCreate)
    }

    override fun handle(type: Int, params: Any?) {
        super.handle(type, params)

        when {
            type == EventGoToRegSmsScreen -> {
                // Events whose params are not a DataParamCodeValidate are ignored.
                val data = params as? DataParamCodeValidate ?: return
                showProgress()
                // The argument is countryCode followed directly by phone, so countryCode "44" and
                // phone "123" are sent as "44123". Both callbacks hide progress.
                RegApi.authSmsGetPhone
                    .SendWithCallback(object :
                        ResponseCallback<DataResultDynamic> {
                        override fun onError(response: Response<DataResultDynamic>?) {
                            hideProgress()
                            // On failure the flow marks waitCall and falls back to the ordinary
                            // code screen.
                            data.waitCall = true
                            toCodeScreen(data)
                        }

                        override fun onSuccess(response: Response<DataResultDynamic>?) {
                            hideProgress()
                            // A success with null data only hides progress and leaves the current
                            // screen in place.
                            response?.data?.let {
                                toSmsRuScreen(data, it)
                            }
                        }
                    }, *Args("${data.countryCode}${data.phone}"))
            }

            EventGoToCodeScreenFromSmsRu == type -> {
                val data = params as? DataParamCodeValidate ?: return
                toCodeScreen(data)
            }

            // Only a non-empty token moves the flow on, and an empty token is ignored. The pending
            // code is cleared first so a later start does not restore the code screen.
            type == Core.token.id -> {
                if (!Core.token.isEmpty()) {
                    if (Core.waitCode.get() != null) {
                        Core.waitCode.clear()
                    }

                    AuthHelper.toNextScreen(this)
                }
            }

            // A successful profile request triggers a config check.
            getRequestProfile().hasOKEvent(type) -> {
                getParseHelper().checkConfigs()
            }

            type == EventGoToCodeScreenFromPhone -> {
                val data = params as? DataParamCodeValidate ?: return
                // A saved user matching the submitted phone has its tokens reused instead of a new
                // request. Null tokens become empty strings, and the token source is looked up
                // with TokenSource.find.
                val user = UserHelper.searchByDataCode(data)
                if (user != null) {
                    val token = user.token ?: ""
                    val refreshToken = user.refreshToken ?: ""
                    Core.saveToken(token, refreshToken, user.tokenSource?.let { TokenSource.find(it) })
                }

                if (user == null) {
                    sendPhone(data)
                }
            }
        }
    }

    // endregion
    // =================================================================================================
    // region Static

    companion object {
        /**
         * Event ids are created once per process from fixed names and compared by value in
         * handle().
         */
        val EventGoToCodeScreenFromPhone = EventsUtils.Id("EventGoToCodeScreenFromPhone")
        val EventGoToCodeScreenFromSmsRu = EventsUtils.Id("EventGoToCodeScreenFromSmsRu")
        val EventGoToRegSmsScreen = EventsUtils.Id("EventGoToRegSmsScreen")
    }

    // endregion
}
