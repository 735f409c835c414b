/*
 * Builds the phone-number step of registration: a country picker, a masked phone field, a continue
 * button, policy links and a grid of external sign-in buttons. On construction it first requests
 * locales; when they arrive it translates the interface, then requests the country dictionary
 * together with a country identification, and setupDefault picks the current country and builds
 * the external-ways grid. The continue button is enabled only while the phone mask reports
 * completion and a country is selected. Submitting saves the country and phone into Core settings
 * and sends an event carrying DataParamCodeValidate. Translation events re-run setupInterface, and
 * keyboard changes scroll the form to its end.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.LegalDocs
import com.session.core.UIButtonGradientBig
import com.session.core.api.RequestExternalAuth
import com.session.core.api.RequestLocales
import com.session.core.components.setRequest
import com.session.core.data.DataCountries
import com.session.core.data.DataParamCodeValidate
import com.session.core.dialog.showProgress
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.drawable.iconUrl
import com.session.core.extensions.addLinksMovementMethod
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.interfaces.IComponentScreenGoogleAuth
import com.session.core.interfaces.api
import com.session.core.interfaces.connectCTabs
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.googleAuthOpt
import com.session.core.sendEvent
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UIShell
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.Language
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.session.core.utils.RequestAppTranslation
import com.session.core.utils.Tests
import com.session.core.utils.medium
import com.session.registration.activity.ActivityRegToken
import com.garraria.ArgumentHasher
import com.garraria.Display
import com.garraria.EventsUtils
import com.garraria.KeyboardHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.Strings
import com.garraria.chars
import com.garraria.parser.ParserUtils
import com.garraria.setting.saveIfNotEqual
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.Request
import com.garraria.updater.dynamic
import org.jetbrains.annotations.Nullable

/**
 * Screen view whose children are created in property initializers and positioned in init, so the
 * declaration order of the fields below matters.
 */
@SuppressLint("ResourceType")
class UIScreenRegPhone(context: Context) : BaseScreen(context) {
    companion object {
        /**
         * Shared by the country spinner's editor and the phone editor so both fields render at the
         * same size.
         */
        private const val editorTextSize = 21
        /**
         * Horizontal inset shared by the spinner, the phone editor and the "or login with" text so
         * their edges line up.
         */
        private val paddingFieldsConst = RealSizes.d30
    }

    /**
     * Starts disabled; only checkButtonState turns it on, and onButtonClick does nothing without a
     * country.
     */
    private val buttonContinue = UIButtonGradientBig(context).also {
        it.isEnabled = false
        it.click {
            onButtonClick()
        }
    }
    private val textInfo = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 19, Color.BLACK)
        gravity = Gravity.CENTER
    }
    private val privacyPolicy = TextView(context).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        Paints.SetText(this, "OpenSans-Regular.ttf", 15, 0xFF999999.toInt())
        addLinksMovementMethod()
    }
    /**
     * The spinner is not typed into; a click opens the country selector instead.
     */
    private val spinnerCountry = UISpinner(context).also {
        it.setupTheme(UIEditor.Theme.BLACK)
        it.editor.hintFontSize = 19
        it.arrowTopOffset = RealSizes.d7
        it.editor.setPadding(it.editor.paddingLeft, it.editor.paddingTop + RealSizes.d7, it.editor.paddingRight, it.editor.paddingBottom)
        PaintsSessia.SetBlack(it.editor, editorTextSize)
        it.setArrowSize(RealSizes.d12)
        it.click {
            // A picked country replaces currentCountry, re-applies its mask and icon through
            // setupCurrentCountry and persists its id as the last country.
            coreUi.selectCountry(context) { country ->
                currentCountry = country
                setupCurrentCountry()
                Core.LastCountryId.saveIfNotEqual(currentCountry?.id)
            }
        }
    }
    /**
     * The pattern callback reports whether the typed digits fill the current mask; that flag,
     * together with a selected country, decides whether the button is enabled.
     */
    private val editorPhone = UIPatterEditor(context, PhoneUtils.DefaultPattern, PhoneUtils.IPhoneTextCallback { isEnd ->
        isPhoneEditComplete = isEnd
        checkButtonState()
    }).also {
        it.setupTheme(UIEditor.Theme.BLACK)
        it.hintFontSize = 19
        it.setPadding(it.paddingLeft, it.paddingTop + RealSizes.d7, it.paddingRight, it.paddingBottom)
        PaintsSessia.SetBlack(it, editorTextSize)
        it.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                KeyboardHelper.Close(v)
                if (buttonContinue.isEnabled)
                    onButtonClick()
                true
            } else
                false
        }
    }
    private val textOrLoginWith = TextView(context).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(paddingFieldsConst, RealSizes.d20, paddingFieldsConst, 0)
        PaintsSessia.SetAccent(this, 18)
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 16, 0xFF613BFE.toInt())
    }
    private val containerExternalWays = RelativeLayout(context)
    private var scrollView: ScrollView = ScrollView(context)
    /**
     * Built inside its initializer, which adds it to scrollView and adds the views declared above,
     * so those fields must be initialised before this one.
     */
    private var linearLayout: LinearLayout = LinearLayout(context).also {
        it.orientation = LinearLayout.VERTICAL
        scrollView.addView(it)
        it.addView(
                textInfo,
                LPL.createMW().margins(RealSizes.d20, if (AppConst.isLowAspect) RealSizes.d30 else RealSizes.d60, RealSizes.d20).get()
        )
        it.addView(
                spinnerCountry,
                LPL.createMW().margins(paddingFieldsConst, if (AppConst.isLowAspect) RealSizes.d30 else RealSizes.d60, paddingFieldsConst).get()
        )
        LinearLayoutUtils.addSpace(it, if (AppConst.isLowAspect) RealSizes.d10 else RealSizes.d20)
        it.addView(
                editorPhone,
                LPL.createMW().marginLeft(paddingFieldsConst).marginRight(paddingFieldsConst).get()
        )
        it.addView(textOrLoginWith, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).get())
        it.addView(
                containerExternalWays,
                LPL.createWrap().marginTop(RealSizes.d10).gravity(Gravity.CENTER_HORIZONTAL).get()
        )
    }
    private var isPhoneEditComplete = false
    private val docs = LegalDocs()

    /**
     * Null until setupDefault runs or the user picks a country; while null, the phone mask is
     * cleared, the editor disabled and the button stays off.
     */
    internal var currentCountry: DataCountries.DataCountry? = null
    /**
     * Returned by getIcons, so the shell shows whatever icons a caller assigns here.
     */
    @Nullable var customIcons: ArrayList<DataShellIcon>? = null

    init {
        // The button is pinned to the bottom above the system inset, the policy text sits above it
        // and the scroll view fills the space above the policy text.
        addView(
            buttonContinue,
            LPR.createMW().bottom().margins(RealSizes.d16,
                0, RealSizes.d16, Display.bottomPadding + RealSizes.d16).get()
        )
        addView(
            privacyPolicy,
            LPR.createMW().marginBottom(RealSizes.d20).above(buttonContinue).get()
        )
        addView(scrollView, LPR.create().above(privacyPolicy).commit())

        // Restores the phone text saved by a previous submission.
        if (Core.LastPhoneText.get() != null)
            editorPhone.setPatternText(Core.LastPhoneText.get()!!)
        LinearLayoutUtils.addSpace(linearLayout, RealSizes.d16)

        // Locales must be loaded before strings are read, so the language is reset and the
        // interface texts are set only in this callback.
        setRequest(
                RequestLocales,
                RequestLocales.getCacheOrRequestParams()
        ) {
            BaseApp.current.resetLanguage()
            setupInterface()

            // Countries are requested with the current language code and the country
            // identification with empty args; both results are read back from cache in
            // setupDefault.
            setRequest(
                    PairRequest<DataCountries, DataResultDynamic>("RequestUIScreenRegPhone", api.dictionaryApi.requestCountries,
                            api.stranaApi.getCountryIdentify),
                    Request.Args(Request.Args(Language.code()), Request.EmptyArgs)
            ) {
                setupDefault()
            }.also {
                // Cached data stays visible while the request refreshes, behind a transparent
                // progress overlay.
                it.setShowCacheUntilProgress(true)
                it.setTransparentProgress()
            }
        }.setTransparentProgress()

    }

    private fun checkButtonState() {
        buttonContinue.isEnabled = isPhoneEditComplete && currentCountry != null
    }
    private fun onButtonClick() {
        currentCountry?.let {
            Core.LastCountryId.saveIfNotEqual(it.id)
            // The dial code is stored with a plus sign, so a code of 7 is saved as "+7"; the
            // formatted editor text is saved, while the events get getPatternText.
            Core.LastPhoneCodeText.save("+${it.code}")
            Core.LastPhoneText.save(editorPhone.text.toString())
            // When the Tests.SmsRuService switch is on, the params are marked to wait for a call
            // and a different event is sent.
            if (Tests.SmsRuService) {
                val codeParams =  DataParamCodeValidate(editorPhone.getPatternText(), it.id.toInt(), it.code.toInt())
                codeParams.waitCall = true
                ActivityRegToken.EventGoToRegSmsScreen.sendEvent(codeParams)
            } else {
                EventsUtils.Event(
                    ActivityRegToken.EventGoToCodeScreenFromPhone,
                    DataParamCodeValidate(editorPhone.getPatternText(), it.id.toInt(), it.code.toInt())
                )
            }
        }
    }
    internal fun setupCurrentCountry() {
        // Falls back to 5 symbols when no country is selected or the country has no minimum
        // length.
        editorPhone.minSymbols = currentCountry?.minPhoneLength ?: 5
        val chars = chars()
        // The label is the country's icon followed by a space and then the country's text; without
        // an icon only the text is shown.
        currentCountry?.icon?.let {
            chars.iconUrl(spinnerCountry.editor, RealSizes.d32, RealSizes.d22, it).text(" ")
        }
        chars.text(currentCountry?.toString())
        spinnerCountry.text = chars

        // A country without a mask gets an empty pattern and a disabled phone field.
        editorPhone.setPattern(currentCountry?.mask ?: "")
        editorPhone.isEnabled = currentCountry?.mask != null
    }
    internal fun setupDefault() {
        // Reads only cached data, so it relies on the paired request in init having completed.
        val countries = api.dictionaryApi.requestCountries.getCacheData(Language.code())
        val defaultCountry =  countries?.FindDefault(Language.code())
        val lastCountryId: Int? = Core.LastCountryId.get()
        // The saved country is used only if its id is in the cached list; for example, a saved id
        // of 12 missing from the list falls back to the language default.
        val currentCountry = if (lastCountryId != null && countries != null) {
            countries.countries.find { it.id == lastCountryId }
        } else null
        Core.LastCountryId.saveIfNotEqual((currentCountry ?: defaultCountry)?.id)
        this.currentCountry = currentCountry ?: defaultCountry
        setupCurrentCountry()
        checkButtonState()

        // External sign-in buttons are built only for the SESSIA and KICKBACKS app types.
        if (AppType.current == AppType.SESSIA || AppType.current == AppType.KICKBACKS) {
            val countryIdentify = api.stranaApi.getCountryIdentify.getCacheData()

            // The identification result's "country" object is parsed into a new DataCountry; a
            // failed parse or any thrown error yields null, which hides the external-ways section.
            setupExternalWays(countryIdentify?.dynamic("country")?.let { dynamic ->
                var country: DataCountries.DataCountry? = null
                try {
                    val country_ = DataCountries.DataCountry::class.java.newInstance()
                    if (ParserUtils.JSONParser.ParseText(country_, dynamic.toString()))
                        country = country_
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                country
            })
        }
    }

    /**
     * Holds the hash of the last method list so an identical list does not rebuild the buttons.
     */
    private var lastExternalWaysHash = -1
    private val mapExternalWaysViews = HashMap<String, View>()
    /**
     * Null when the optional Google auth module is absent, in which case type 1 buttons do nothing
     * on click.
     */
    private val componentGoogleAuth: IComponentScreenGoogleAuth? = googleAuthOpt?.setupGoogleAuthComponent(this)

    private fun setupExternalWays(country: DataCountries.DataCountry?) {
        // authorization methods with id 2 are not shown as external ways
        val arrayMethods = country?.authorization_methods
                ?.filter { it.id != 2 }
                ?.takeIf { it.isNotEmpty() }
        val hash = ArgumentHasher.Get(arrayMethods)
        if (hash == lastExternalWaysHash)
            return
        lastExternalWaysHash = hash
        containerExternalWays.removeAllViews()
        if (arrayMethods == null) {
            textOrLoginWith.gone()
            containerExternalWays.gone()
            return
        }
        textOrLoginWith.visible()
        containerExternalWays.visible()
        val countryId = country?.id ?: return
        val margin = RealSizes.d5
        val buttonSize = RealSizes.d50
        connectCTabs()
        arrayMethods.forEachIndexed { index, data ->
            val url = data.icon ?: return@forEachIndexed
            val view = mapExternalWaysViews[url] ?: BitmapPaintGetterView(context).also {
                it.setPressScaling(100, 0.9f)
                it.getter.setUrl(url)
            }
            view.click {
                // A method without an id ignores clicks.
                val typeId = data.id ?: return@click
                // Both sign-in routes deliver a token here, which is sent to RequestExternalAuth
                // with the country and method ids behind a progress dialog.
                val callback: (String) -> Unit = { token ->
                    RequestExternalAuth.showProgress(context, RequestExternalAuth.args(countryId, typeId, token)) {}
                }
                // Type 1 starts Google sign-in, type 2 opens an OAuth screen in the nav shell when
                // the method has a URL, and other types do nothing.
                when (data.type) {
                    1 -> componentGoogleAuth?.startAuth(callback)
                    2 -> data.url?.let { authUrl ->
                        searchNavShell(this@UIScreenRegPhone)?.addContent(UIScreenRegByOAuth(context, data.name, authUrl, callback))
                    }
                }
            }

            // Five buttons per row: index 7 gives row 1, column 2, so the left margin is margin +
            // 2 × (buttonSize + margin), or 115 units with a margin of 5 and a button size of 50.
            val row = index / 5
            val col = index % 5
            containerExternalWays.addView(
                view,
                LPR.create(buttonSize, buttonSize).margins(
                    margin + col * (buttonSize + margin),
                    margin + row * (buttonSize + margin),
                    margin, margin
                ).get()
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clears any pending code-wait state whenever the screen is attached.
        Core.WaitCode.clear()
    }

    override fun handle(event: Int, data: Any?) {
        super.handle(event, data)
        when {
            // Keyboard changes scroll to the end of the form, and translation success events
            // re-apply every text through setupInterface.
            event == UIShell.eventKeyboardChange ->  scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            RequestAppTranslation.hasOKEvent(event) -> setupInterface()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupInterface() {
        // The title comes from getTitle, which reads a translated string, so it is refreshed along
        // with the other texts.
        searchNavShell(this)?.setupTitle()
        buttonContinue.text = Strings.getStr("continue_")
        // KICKBACKS builds use their own info string.
        textInfo.text = if (AppType.KICKBACKS.isCurrent) getStr("phone_send_info_kickback") else getStr("phone_send_info")
        editorPhone.setHintText(Strings.getStr("phone"))
        spinnerCountry.setHintText(Strings.getStr("country"))
        textOrLoginWith.text = getStr("or_login_with")
        setupPolicyText()
    }

    private fun setupPolicyText() {
        // The info text is followed by spacing and two links in a colored medium style, one for
        // the privacy policy and one for the agreement, each with a title and target from
        // LegalDocs.
        privacyPolicy.text = chars().text(getStr("privacy_info")).space(RealSizes.d8).color(0xFF5084DE.toInt()).medium()
                .link(docs.policy.title, docs.policy.link)
                .space(RealSizes.d3)
                .link(docs.agreement.title, docs.agreement.link)
    }

    override fun getTitle(): CharSequence = getStr("registration")
    override fun getBottomBarColor(): Int = Color.WHITE
    @Nullable override fun getIcons(): ArrayList<DataShellIcon>? = customIcons
    /**
     * Path used to address this screen within the app.
     */
    override fun getInAppUrl() = "/login/phone"
    override fun getScreenBottomLayout(): BottomLayout = BottomLayout.Bottom
}
