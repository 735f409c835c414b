/*
 * Runs a two-step partner registration by phone, and optionally invites a contact by phone. The
 * user picks a country (locked when the registration request carries one) and types a phone
 * number. The register button sends the number with RequestPartnerPhoneSend; without a returned
 * token the screen switches to code entry (state 1), and the code goes to RequestPartnerCodeSend.
 * A token from either request leads to getProfile, which checks the user and sets the current
 * member as guarantor. It then shows completion or opens profile editing, and onAttachedToWindow
 * shows completion once the user comes back. The invite button calls the invite API and shares a
 * dynamic link.
 */
package com.session.partner_registration

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.Core
import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.LegalDocs
import com.session.core.UIButtonGradientBig
import com.session.core.api.requestProfile
import com.session.core.components.setRequest
import com.session.core.data.DataCountries
import com.session.core.data.DataResultProfile
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.drawable.iconUrl
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.addLinksMovementMethod
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.extensions.showProgress as showProgressExt
import com.session.core.extensions.hideProgress
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.firebase
import com.session.core.interfaces.firebaseOpt
import com.session.core.interfaces.IGeetestHelper
import com.session.core.interfaces.IInviteHelper
import com.session.core.interfaces.IPartnerRegistrationHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UIShell
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.setIgnoreNavigation
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.Language
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.core.utils.medium
import com.session.core.utils.PhoneUtils
import com.session.core.utils.Tags
import com.session.core.utils.CoreStarter
import com.session.registration.api.RequestGuarantor
import com.session.registration.ui.UIScreenProfile
import com.garraria.CharsStyler
import com.garraria.Display
import com.garraria.KeyboardHelper
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.Strings
import com.garraria.chars
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import com.garraria.updater.string
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * The optional registration request drives which buttons show, whether country and phone are
 * locked, whether profile filling is skipped, and which callback gets the final phone.
 */
@SuppressLint("ViewConstructor", "SetTextI18n")
class UIScreenRegisterOrInvitePartnerOld (
    context : Context,
    private val registration : IPartnerRegistrationHelper.DataPartnerRegister?
) : BaseScreen(context), IScreenGetUrl {

    /**
     * Register shows when a registration request is passed, when the app type is not client, or
     * when the MLM menu tag is set; a client app with none of these shows only the invite button.
     */
    private val showRegister = registration != null || !AppType.current.isClient() || Tags.TAG_MLM_MENU.get()
    /**
     * Both dataCountry and phoneStr must be non-null to lock the inputs; if either is missing, the
     * user chooses freely and countries are loaded.
     */
    private val hasFixedRegistration = registration?.dataCountry != null && registration.phoneStr != null
    /**
     * When both flags are true, register sits at the very bottom and invite is stacked just above
     * it.
     */
    private val showInvite = AppType.current.isClient()

    private val buttonRegister = UIButtonGradientBig(context)
    private val buttonInvite = UIButtonGradientBig(context)
    
    /**
     * Holds the intro text at first; sendPhone replaces it with the code instructions and the
     * dialed number.
     */
    private val textInfo = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 19, 0xff000000.toInt())
        gravity = Gravity.CENTER
    }

    private val spinnerCountry = UISpinner(context)

    /**
     * Assigned at the start of init, before setupCodePatternStyle and the register click handler
     * read it.
     */
    private lateinit var editorCode : UIPatterEditor
    
    /**
     * The pattern callback reports whether the number fills the mask; the flag is stored and both
     * buttons are re-evaluated.
     */
    private val editorPhone = UIPatterEditor(context, PhoneUtils.DefaultPattern, PhoneUtils.IPhoneTextCallback { isComplete ->
        isPhoneEditComplete = isComplete
        checkButtonState()
    })

    private val privacyPolicy = TextView(context)

    /**
     * Stays null until setupDefault or the country picker sets it; while null, a register click
     * does nothing and invite lacks a country code.
     */
    internal var currentCountry : DataCountries.DataCountry? = null

    /**
     * One underscore per digit, separated by spaces, so the normal pattern "_ _ _ _" has 4 slots
     * in 7 characters and the developer one has 7 slots.
     */
    private fun getCodePattern() = if (Core.developer.get()) "_ _ _ _ _ _ _" else "_ _ _ _"
    private fun getSymbolCount() = if (Core.developer.get()) 7 else 4

    // 0: entering the phone number, 1: entering the confirmation code
    private var state = 0
    /**
     * Set only by the phone editor callback; checkButtonState combines it with currentCountry.
     */
    private var isPhoneEditComplete = false
    /**
     * Set to true only after a dynamic link was created and the share sheet was started.
     */
    internal var waitForInvite: Boolean = false

    private val scrollView : ScrollView
    private val linearLayout : LinearLayout

    /**
     * Only acts in state 0; in state 1 the code editor's text watcher controls the register button
     * instead.
     */
    private fun checkButtonState() {
        if (state==0) {
            buttonRegister.isEnabled = isPhoneEditComplete && currentCountry != null
            buttonInvite.isEnabled = isPhoneEditComplete && currentCountry != null
        }
    }

    /**
     * Order matters: the code editor first, then the bottom buttons (which build up
     * bottomPadding), then the scroll view using that padding, then the content and the data
     * loading.
     */
    init {
        editorCode = UIPatterEditor (context,"").apply {
            inputType = InputType.TYPE_CLASS_PHONE
            setupTheme(UIEditor.Theme.BLACK)
            gravity = Gravity.CENTER
            setDisabledLine()
            setPadding(RealSizes.d5, paddingTop, RealSizes.d5, paddingBottom)
            // IME Done, or an Enter key-down, closes the keyboard and submits through the register
            // button.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    KeyboardHelper.Close(v)
                    onButtonClick()
                    true
                } else false
            }
            addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

                // Enables register on any non-blank text and submits by itself once
                // getPatternText() is as long as the pattern; a second submit in flight is blocked
                // by the isRequest flag.
                override fun afterTextChanged(s: Editable?) {
                    buttonRegister.isEnabled = s != null && !s.isBlank()
                    if (pattern.length == getPatternText().length )
                        onButtonClick()
                }
            })
        }
        // Re-run from handle when the developer flag event arrives, so the digit count and pattern
        // follow the flag.
        setupCodePatternStyle()

        // Accumulates the space taken by bottom buttons: each shown button adds its height plus
        // d5, so with both shown it is Display.bottomPadding + 2 × (height + d5).
        var bottomPadding = Display.bottomPadding
        if (showRegister) {
            addView(buttonRegister, LPR.createMW().margins(RealSizes.d16,0,RealSizes.d16,bottomPadding + RealSizes.d5).bottom().get())
            buttonRegister.isEnabled = false
            // compareAndSet lets only one code request run at a time; the progress close callback
            // clears it so the user can retry.
            val isRequest = AtomicBoolean(false)
            buttonRegister.click {
                // In state 1 the code is sent with spaces and underscores stripped, so "1 2 3 4"
                // becomes "1234", along with the phone, the country id and the country code.
                currentCountry?.let { countryData ->
                    when (state) {
                        0 -> sendPhone()
                        1 -> if (isRequest.compareAndSet(false, true)) showProgress(RequestPartnerCodeSend, Args(editorPhone.getPatternText(), countryData.id, countryData.code, editorCode.text.toString().replace(" ", "").replace("_", ""))){
                            val token = it.access_token
                            // A success without an access token ends in the generic error dialog
                            // and a back event.
                            if (token == null) wtfWay() else getProfile(token)
                        }.setCloseCallback{isRequest.set(false)}
                    }
                }
            }
            bottomPadding += UIButtonGradientBig.height + RealSizes.d5
        }

        if (showInvite) {
            // With register also present, the invite button gets the stroke style.
            if (showRegister) buttonInvite.setStrokeColor()
            addView(buttonInvite, LPR.createMW().margins(RealSizes.d16,0,RealSizes.d16,bottomPadding + RealSizes.d5).bottom().get())
            bottomPadding += RealSizes.d5 + UIButtonGradientBig.height
            buttonInvite.isEnabled = false
            buttonInvite.click {
                // Sends the cleaned phone number and the country code, not the country id, to the
                // invite API.
                val phone = PhoneUtils.getClearPhone(editorPhone.text.toString())
                val currentId = currentCountry?.code
                // member id of the company 5 account, else of the company 3 account, else of the profile itself
                var memberId = requestProfile.cacheData?.accounts?.firstOrNull { it.company_id == 5 }?.member_id
                if (memberId == null) memberId = requestProfile.cacheData?.accounts?.firstOrNull { it.company_id == 3 }?.member_id
                if (memberId == null) memberId = requestProfile.cacheData?.member_id
                // All four must be present; otherwise the click does nothing.
                if (Helpers.get(IInviteHelper::class.java) != null && firebaseOpt != null && memberId != null && currentId != null) {
                    // Remembered so setupDefault preselects the same country next time.
                    ModuleLoader.lastCountryId = currentCountry?.id
                    // After the invite call succeeds, a dialog offers sending; its action builds a
                    // dynamic link inside a coroutine with progress shown, and shares nothing if
                    // the link is null.
                    showProgress(api.inviteApi.invite, api.inviteApi.argsInvite(null, null, memberId, currentId, phone)) { inviteData ->
                        DialogMessage.show(context, getStr("invite_user_title"), inviteData.string("message") ?: getStr("invite_user_by_phone_message"), false, Strings.getStr("send").uppercase()) {
                            launch {
                                showProgressExt()
                                val uri = firebase.createDynamicInviteLink(memberId)
                                hideProgress()
                                if (uri != null) {
                                    waitForInvite = true
                                    // Uses the server's text_to_send if given, else the local
                                    // template with %link% and %member_id% replaced.
                                    CoreStarter.Share(context, null, inviteData.string("text_to_send") ?: getStr("contacts_invite_user_share_text").replace("%link%", uri.toString()).replace("%member_id%", memberId))
                                }
                            }
                        }
                    }
                }
            }
        }

        scrollView = ScrollView(context)
        // The bottom margin keeps the scrolling content above the stacked buttons.
        addView(scrollView, LPR.create().marginBottom(bottomPadding).commit())
        linearLayout= LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        scrollView.addView(linearLayout)

        textInfo.minHeight = AppConst.HeightInfoBlock
        val paddingTextInfo = RealSizes.d20
        // Low-aspect screens get d30 vertical padding instead of d60.
        val paddingInfo = if (AppConst.isLowAspect) RealSizes.d30 else RealSizes.d60
        textInfo.setPadding(paddingTextInfo, paddingInfo, paddingTextInfo, paddingInfo)
        textInfo.layoutParams = LPL.createMW().get()

        linearLayout.addView(textInfo)
        LinearLayoutUtils.addSpace(linearLayout, AppConst.HeightLinearSpace)

        spinnerCountry.setupTheme(UIEditor.Theme.BLACK)
        spinnerCountry.setArrowSize(RealSizes.d12)
        spinnerCountry.editor.hintFontSize = 19
        spinnerCountry.arrowTopOffset = RealSizes.d7
        spinnerCountry.editor.setPadding(spinnerCountry.editor.paddingLeft,spinnerCountry.editor.paddingTop + RealSizes.d7,spinnerCountry.editor.paddingRight,spinnerCountry.editor.paddingBottom)
        PaintsSessia.SetBlack(spinnerCountry.editor, 21)
        linearLayout.addView(spinnerCountry, LPL.createMW().marginLeft(RealSizes.d30).marginRight(RealSizes.d30).get())

        // Only unlocked screens open the picker; a pick replaces currentCountry and re-applies
        // mask, icon and length through onCountrySelected.
        if (!hasFixedRegistration) spinnerCountry.setOnClickListener {
            coreUi.selectCountry(context) {
                currentCountry = it
                onCountrySelected()
            }
        }

        LinearLayoutUtils.addSpace(linearLayout, if(AppConst.isLowAspect) RealSizes.d10 else RealSizes.d20)

        editorPhone.setupTheme(UIEditor.Theme.BLACK)
        editorPhone.hintFontSize = 19
        editorPhone.setPadding(editorPhone.paddingLeft,editorPhone.paddingTop + RealSizes.d7,editorPhone.paddingRight,editorPhone.paddingBottom)
        PaintsSessia.SetBlack(editorPhone, 21)
        linearLayout.addView(editorPhone, LPL.createMW().marginLeft(RealSizes.d30).marginRight(RealSizes.d30).get())
        // Added now but hidden; sendPhone makes it visible when entering state 1.
        linearLayout.addView(editorCode, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).marginLeft(RealSizes.d30).marginRight(RealSizes.d30).get())
        editorCode.gone()

        privacyPolicy.gravity = Gravity.CENTER_HORIZONTAL
        Paints.SetText(privacyPolicy, "OpenSans-Regular.ttf", 15, 0xff999999.toInt())
        privacyPolicy.addLinksMovementMethod()

        val storage = LegalDocs()
        // Two links, policy then agreement, separated by a d3 space; addLinksMovementMethod above
        // makes them clickable.
        privacyPolicy.text = chars().color(0xff5084de.toInt()).medium()
            .link(storage.policy.title, storage.policy.link)
            .space(RealSizes.d3)
            .link(storage.agreement.title, storage.agreement.link)


        linearLayout.addView(privacyPolicy, LPL.createMW().margins(RealSizes.d30,RealSizes.d15,RealSizes.d30).get())

        buttonRegister.text = Strings.getStr("register_user")
        buttonInvite.text = Strings.getStr("invite_user_title")
        textInfo.text  = getStr("invite_partner_text")

        editorPhone.setHintText(Strings.getStr("phone"))
        spinnerCountry.setHintText(Strings.getStr("country"))
        // A locked registration needs no country list; otherwise countries are requested for the
        // current language, and setupDefault runs on load while cached data is shown during
        // progress.
        if (hasFixedRegistration) {
            setupDefault()
        }
        else setRequest(this, api.dictionaryApi.requestCountries, Request.Args(Language.code())){setupDefault()}.setShowCacheUntilProgress(true)
    }

    /**
     * Loads the profile of the token's user and checks it against the cached profile of the
     * current user before attaching a guarantor.
     */
    internal fun getProfile(token: String) {
        showProgress(api.userApi.requestProfileWithToken, api.userApi.requestProfileWithToken.Args(token)) { profile ->
            val currentId = requestProfile.cacheData?.member_id
            val self = requestProfile.cacheData?.id
            // Checked in order: same account as the current user, then an existing guarantor (own
            // member id or someone else's), then the normal path; the error dialogs send a back
            // event, except the same-account one.
            when {
                (profile.id == self && self != null) -> DialogMessage.show(context, getStr("registration"), Strings.getStr("reg_partner_error_exist_me"), false, Strings.getStr("ok").uppercase()){}

                (profile.guarantor_code != null) -> when {
                    (profile.guarantor_code == currentId) -> DialogMessage.show(context, getStr("registration"), Strings.getStr("reg_user_error_exist_below_me").replace("%@", (profile.username ?: profile.id?.toString() ?: "") + (profile.member_id?.let { id ->  " ($id)"} ?: "")), false, Strings.getStr("ok").uppercase()){ sendEvent(Events.requestBack) }
                    else -> DialogMessage.show(context, getStr("registration"), Strings.getStr("reg_user_error_exist_not_below_me").replace("%@", (profile.username ?: profile.id?.toString() ?: "") + (profile.member_id?.let { id ->  " ($id)"} ?: "")), false, Strings.getStr("ok").uppercase()){ sendEvent(Events.requestBack) }
                }
                else -> {
                    // The current user's member_id becomes the guarantor; without it an error
                    // dialog is shown and the screen goes back.
                    val guarantor = requestProfile.cacheData?.member_id
                    if (guarantor!=null) {
                        showProgress(RequestGuarantor, RequestGuarantor.Args(guarantor, null, null, token))
                        {
                            // Updates the loaded profile so hasCompleteUserData sees the new
                            // guarantor.
                            profile.guarantor_code = guarantor
                            when {
                                // Completion is shown directly when the request disables profile
                                // filling or all fields are set; otherwise the profile screen
                                // opens and isProfileEditing makes onAttachedToWindow show
                                // completion on return.
                                registration?.fillProfile==false || hasCompleteUserData(profile)-> {
                                    showComplete()
                                }
                                else -> {
                                    isProfileEditing = true
                                    toContent(UIScreenProfile(context,token))
                                }
                            }
                        }.setOnError{
                            // A 409 response body is logged with the guarantor id.
                            if (it?.data?.code_raw == 409) Logger.send("ErrorRegistration",it.data?.body ?: "", guarantor)
                            false
                        }
                    }
                    else DialogMessage.show(context, getStr("registration"), Strings.getStr("reg_partner_error_member_id"), false, Strings.getStr("ok").uppercase()){ sendEvent(Events.requestBack) }
                }
            }
        }
    }

    /**
     * Routes every submit (Done key, code auto-submit, captcha result) through the register click,
     * so the state-based path and the isRequest guard apply.
     */
    fun onButtonClick() {
        buttonRegister.performClick()
    }

    /**
     * okCallback runs after any successful response, whether the code step starts or a token goes
     * straight to getProfile.
     */
    fun sendPhone(okCallback: (UIScreenRegisterOrInvitePartnerOld)->Unit = {}){
        currentCountry?.let { data ->
            ModuleLoader.lastCountryId = data.id

            showProgress(RequestPartnerPhoneSend, Args(editorPhone.getPatternText(), data.id, data.code)) {
                val token = it.access_token
                // No token means a code is needed: show the code editor, open the keyboard after
                // 50 ms, hide phone, country, invite and policy, disable register until a code is
                // typed, and set state 1.
                if (token == null) {
                    editorCode.visible()
                    postDelayed({ KeyboardHelper.Open(editorCode) }, 50)
                    editorPhone.gone()
                    // Shows part one, then the dialed number in bold as "+<country code> <pattern
                    // text>", then part two in a smaller size.
                    textInfo.text = CharsStyler.create(Strings.getStr("phone_code_info_part1")+"\n\n", 19, 0xff000000.toInt())
                        .appendBold("+"+data.code+" "+editorPhone.getPatternText()+"\n\n", 19, 0xff613bfe.toInt())
                        .append(Strings.getStr("phone_code_info_part2"), 16, 0xff000000.toInt())
                        .get()
                    spinnerCountry.gone()
                    buttonInvite.gone()
                    privacyPolicy.gone()
                    buttonRegister.isEnabled = false
                    state = 1
                }
                else getProfile(token)
                okCallback(this)
            }.setOnError {
                // A 418 response shows the SMS limit dialog and 404 the already-registered dialog;
                // other codes show no dialog here, and the handler returns true for all.
                when (it.data.code_raw) {
                    418  -> DialogMessage(context).setMessage(Strings.getStr("registration"), Strings.getStr("sms_limit"),false, Strings.getStr("ok").uppercase()){}.show()
                    404 -> DialogMessage.show(context, getStr("registration"), getStr("reg_user_error_exist"),false, Strings.getStr("ok").uppercase()){}
                }
                true
            }
        }
    }

    /**
     * Without a country, at least 5 digits are needed and the default pattern is used; a country
     * with no mask leaves the phone editor disabled.
     */
    private fun onCountrySelected(){
        editorPhone.minSymbols = currentCountry?.minPhoneLength ?: 5
        val builder = chars()
        currentCountry?.icon?.let { url -> builder.iconUrl(spinnerCountry.editor, RealSizes.d32, RealSizes.d22, url).text(" ")}
        builder.text(currentCountry?.toString())
        spinnerCountry.text = builder
        editorPhone.setPattern(currentCountry?.mask ?: PhoneUtils.DefaultPattern)
        editorPhone.isEnabled = currentCountry?.mask != null
    }

    private fun setupCodePatternStyle() {
        // Monospace keeps the spaced slots aligned; the size is 35 in developer mode or on
        // low-aspect screens, else 40.
        Paints.SetText(editorCode, "monospace", if (Core.developer.get() || AppConst.isLowAspect) 35 else 40, 0xff000000.toInt())
        editorCode.minSymbols = getSymbolCount()
        editorCode.setPattern(getCodePattern())
    }

    /**
     * Locked data fills and disables both inputs; otherwise the last used country wins, then the
     * default for the current language, and the phone is cleared. Both paths end by updating the
     * buttons.
     */
    private fun setupDefault() {
        if (hasFixedRegistration) {
            currentCountry = registration?.dataCountry
            onCountrySelected()
            editorPhone.setPatternText(registration?.phoneStr ?: "")
            spinnerCountry.isEnabled = false
            editorPhone.isEnabled = false
        }
        else {
            val cacheCountries = api.dictionaryApi.requestCountries.getCacheData(Language.code())
            val selectedCountry = ModuleLoader.lastCountryId?.let { cacheCountries?.findCountry(it) }
            // For example, if lastCountryId is not found in the cached list, the language default
            // is used, and if that is also null, currentCountry stays null.
            val locationCountry = selectedCountry ?: cacheCountries?.FindDefault(Language.code())
            currentCountry = locationCountry
            onCountrySelected()
            editorPhone.setPatternText("")
        }
        checkButtonState()
    }

    /**
     * On OK, marks each UIScreenRegisterOrInvitePartnerNew in the nav stack with
     * setIgnoreNavigation, sends a back event, and passes the callback the cleaned "+code
     * pattern-text" phone.
     */
    internal fun showComplete(){
        DialogMessage.show(context, getStr("congratulation"), getStr("reg_user_complete"),false, Strings.getStr("ok").uppercase()){
            searchNavShell()?.stack?.forEach { view ->
                (view as? UIScreenRegisterOrInvitePartnerNew)?.setIgnoreNavigation()
            }
            sendEvent(Events.requestBack)
            registration?.callback?.invoke(PhoneUtils.getClearPhone("+${currentCountry?.code} ${editorPhone.getPatternText()}"))
        }.setImageResource("baba_prazdnik_webp")
    }
    /**
     * The flag is cleared before showing completion, so coming back to the window later does not
     * show the dialog again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isProfileEditing) {
            isProfileEditing = false
            showComplete()
        }
    }

    /**
     * Complete only when all six fields are non-null; a missing city alone sends the user to
     * profile editing.
     */
    internal fun hasCompleteUserData(it: DataResultProfile):Boolean{
        return (it.birth_date != null && it.city != null && it.guarantor_code != null && it.gender != null && it.surname != null && it.name != null)
    }

    internal var isProfileEditing = false

    /**
     * The invite title is used only when invite is the sole action.
     */
    override fun getTitle() = (if (showInvite && !showRegister) getStr("contacts_invite_user") else getStr("reg_user_title"))

    override fun getScreenBottomLayout(): BottomLayout = BottomLayout.Bottom

    /**
     * The in-app URL depends on whether the registration is part of the invite screen; without a
     * request it is the partner registration path.
     */
    override fun getInAppUrl(): String = if (registration?.partOfInviteScreen == true) "/invite/partner/registration" else "/registration/partner"
    override fun getBottomBarColor(): Int = 0xffffffff.toInt()
    /**
     * Shows a generic error dialog whose OK sends a back event; used when the code step succeeds
     * without a token.
     */
    internal fun wtfWay(){
        DialogMessage.show(context, getStr("registration"), Strings.getStr("error"), false, Strings.getStr("ok").uppercase()) {
            sendEvent(Events.requestBack)
        }
    }

    /**
     * A keyboard change scrolls to the bottom so the inputs stay visible, the developer flag event
     * re-styles the code editor, and a captcha result clicks register again to repeat the pending
     * step.
     */
    override fun handle(what: Int, obj: Any?) {
        super.handle(what, obj)
        if (UIShell.eventKeyboardChange == what) scrollView.fullScroll(View.FOCUS_DOWN)
        else if (Core.developer.id == what) setupCodePatternStyle()
        else if (IGeetestHelper.eventCaptchaResult == what) buttonRegister.performClick()
    }

    /**
     * The shell shows no icons for this screen.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? = null
}
