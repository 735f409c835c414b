/*
 * Builds a screen that creates or edits a company. It has a profile-style header with a round logo
 * above a white card holding fields for name, juridical name, country code and phone, city, email
 * and site, plus a save button. The init block only lays out the views. onSetValue must run before
 * saving, because it fills dataCountries and dataCompany and wires the save button and the country
 * spinner. Each edit to the name, juridical name, email or site field goes through
 * EditorTextWatcher to checkButton, which decides whether saving is enabled. Saving packs the form
 * into RegApi.ArgsPostCompany and sends it as a post when the loaded company has no id, or as a
 * put when it has one.
 */
package com.session.registration.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.Core
import com.session.core.Events
import com.session.core.Urls
import com.session.core.api.requestProfile
import com.session.core.data.DataCountries
import com.session.core.data.DataCountries.DataCountry
import com.session.core.data.DataResultCities.DataCity
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.gone
import com.session.core.extensions.getStr
import com.session.core.extensions.isValidEmail
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.IFabricHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUi
import com.session.core.sendEvent
import com.session.core.ui.ResourceImageView
import com.session.core.ui.UICircleImage
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.uIButton
import com.session.core.ui.shell.nav.uIScroll
import com.session.core.utils.CoreStarter
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PhoneUtils
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.pickFile
import com.session.registration.RegistrationDrawables
import com.session.registration.api.RegApi
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.ImageLoader
import net.iharder.Base64
import com.garraria.modules.Helpers
import com.garraria.parser.ParserUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.string

/**
 * completion runs after a successful save outside create mode; when it is null, a back event is
 * sent instead.
 */
open class BaseUIScreenCreateCompany(context: Context, val completion: (() -> Unit)? = null) : BaseScreen(context) {
    private lateinit var dataCountries: DataCountries
    private lateinit var dataCompany: DataResultDynamic
    /**
     * Pairs the countries dictionary request with RegApi.getCompany under one key. Its two result
     * types are the same ones onSetValue takes as data1 and data2.
     */
    internal val requestScreen: PairRequest<DataCountries, DataResultDynamic> =
            PairRequest("UIScreenCreateCompanyRequest", api.dictionaryApi.requestCountries, RegApi.getCompany)
    private val scrollView: ScrollView
    private val frameContent: RelativeLayout
    private val linearLayout: LinearLayout
    /**
     * Holds the Base64 encoding of the last picked photo file. It stays null until a photo is
     * picked, and is then sent unchanged in the save arguments.
     */
    var base64image: String? = null
    /**
     * Tracks the last bitmap passed to imageProfile.Set, so the photo editor opens with the
     * current avatar. It is reset to null when the loaded company has no logo.
     */
    private var bitmap: Bitmap? = null
    private var city: DataCity? = null
    /**
     * Set in onSetValue to whether the loaded company data carries a logo.
     */
    private var hasPhoto = false
    private val shapeImageProfile: View
    private val frameImage: RelativeLayout
    val imageProfile: UICircleImage
    private val btSwitchCompany: ResourceImageView
    /**
     * Becomes true after any text change in a watched editor or after a photo is successfully
     * picked.
     */
    var isBlock = false
    /**
     * Chooses the success path of saving: in create mode the user cache is cleared and the app
     * restarts at the splash screen.
     */
    internal var isCreateMode = false
    var selectedCountry: DataCountry? = null

    override fun getTitle(): CharSequence?
        = "business_menu_company_icon_title".getStr()

    /**
     * Offsets the top bar background by the header frame height, the same height the logo frame
     * uses below.
     */
    override fun getTopbarBackgroundOffset(): Int
        = AppConst.HeightProfileImageFrame

    // Email is optional for clients, but if given it must be valid
    private fun checkButton() {
        val email = editorEmail.text.trim()
        // Besides the email rule, the city must be chosen and both names must be non-blank after
        // trimming. Phone and country are not checked here, so an empty phone still allows saving.
        uIButton.isEnabled = city != null && editorName.text.toString().trim().isNotEmpty() &&
                editorJuridicalName.text.toString().trim().isNotEmpty() && if (AppType.current.isClient) !(email.isNotEmpty() && !email.isValidEmail()) else email.isValidEmail()
    }

    /**
     * id is null for a company that has not been created yet. Blank email or site becomes null
     * instead of an empty string, and the phone goes through PhoneUtils.getClearPhone first.
     */
    private fun createPostArgs(): Array<Any?> =
            RegApi.ArgsPostCompany(
                    dataCompany.getInteger(null, "id"),
                    editorName.text.toString().trim(),
                    editorJuridicalName.text.toString().trim(),
                    selectedCountry?.id,
                    PhoneUtils.getClearPhone(editorPhone.text.toString()),
                    editorEmail.text.toString().trim().let { if (it.isEmpty()) null else it },
                    editorSite.text.toString().trim().let { if (it.isEmpty()) null else it },
                    base64image,
                    city?.id
            )

    /**
     * Called both from the city picker and when a city is parsed from loaded data; checkButton
     * re-runs because a city is required for saving.
     */
    private fun setupCity(city: DataCity) {
        this.city = city
        spinnerCity.setText(city.name ?: "")
        checkButton()
    }

    /**
     * With no country, the code field is cleared and phone entry is disabled. Otherwise the code
     * is shown with a plus sign, so code 7 shows as "+7", and the phone mask comes from the
     * country, falling back to PhoneUtils.DefaultPattern.
     */
    fun setupCountry() {
        selectedCountry.let {
            when (it) {
                null -> {
                    spinnerCountry.setText("")
                    editorPhone.isEnabled = false
                }
                else -> {
                    spinnerCountry.setText("+" + it.code)
                    editorPhone.isEnabled = true
                    editorPhone.setPattern(it.mask ?: PhoneUtils.DefaultPattern)
                }
            }
        }
    }

    /**
     * Despite its name, this opens the city picker, passing the selected country id (null when no
     * country is set) and applying the chosen city through setupCity.
     */
    private fun showDialogCountries() {
        coreUi.selectCity(context, selectedCountry?.id) {
            this.setupCity(it)
        }
    }

    /**
     * Assigned in init; they must not be touched before init finishes.
     */
    private lateinit var editorName: UIEditor
    private lateinit var editorJuridicalName: UIEditor
    private lateinit var spinnerCountry: UISpinner
    private lateinit var editorPhone: UIPatterEditor
    private lateinit var spinnerCity: UISpinner
    private lateinit var editorEmail: UIEditor
    private lateinit var editorSite: UIEditor

    init {
        scrollView = uIScroll
        frameContent = RelativeLayout(context)
        linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        // Translucent white backdrop behind the profile image
        shapeImageProfile = View(context).apply {
            setBackgroundSafe(ShapeDrawable(DrawableUtils.OvalShape(0x33FFFFFF)))
        }
        scrollView.addView(frameContent)
        frameImage = RelativeLayout(context)
        frameContent.addView(frameImage, LPL.create(AppConst.HeightProfileImageFrame).get())
        // The card's top margin is the frame height minus OffsetProfileContent, so the card
        // overlaps the bottom of the header by that offset.
        frameContent.addView(linearLayout, LPR.createMW()
                .margin(AppConst.MarginProfileContent)
                .marginTop(AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent)
                .marginBottom(AppConst.MarginProfileContent + AppConst.ElevationProfileContent).get())
        LinearLayoutUtils.addSpace(linearLayout, RealSizes.d10)
        linearLayout.elevationSafe(AppConst.ElevationProfileContent.toFloat())
        linearLayout.setBackgroundSafe(DrawableUtils.Round(Color.WHITE, RealSizes.f16))
        // Centers the backdrop vertically in the part of the header the card leaves visible. With
        // frame 300, offset 60 and size 160, the top margin is (300-60-160)/2 = 40.
        frameImage.addView(shapeImageProfile, LPR.create(AppConst.SizeProfileImage, AppConst.SizeProfileImage)
                .centerH()
                .marginTop((AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent - AppConst.SizeProfileImage) / 2).get())
        // Overriding Set keeps the bitmap field in step with every image set through Set,
        // whichever caller sets it.
        imageProfile = object : UICircleImage(context) {
            override fun Set(b: Bitmap, animated: Boolean) {
                super.Set(b, animated)
                this@BaseUIScreenCreateCompany.bitmap = b
            }
        }
        val space = RealSizes.d10
        // The image is space smaller than its backdrop and starts space/2 lower, leaving a ring of
        // space/2 on each side. With the numbers above and space 10, the size is 150 and the top
        // margin is 45.
        frameImage.addView(imageProfile, LPR.create(AppConst.SizeProfileImage - space, AppConst.SizeProfileImage - space)
                .centerH()
                .marginTop((AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent - AppConst.SizeProfileImage + space) / 2).get())
        imageProfile.setOnClickListener {
            pickFile(it, PickFileParamsBuilder.photo().editorAvatar(bitmap).resultFile { f ->
                try {
                    // If the picked file has no bitmap or path, !! throws and the exception is
                    // only printed. The avatar and base64image then keep their previous values.
                    val encoded = Base64.encodeFromFile(f.path!!)
                    imageProfile.Set(f.bitmap!!, true)
                    // The photo counts as a change that needs saving, the same as a text edit.
                    isBlock = true
                    base64image = encoded
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            })
        }
        btSwitchCompany = ResourceImageView(context)
        btSwitchCompany.setResource("ic_arrow_right_svg", false)
        btSwitchCompany.svgColor = Color.WHITE
        btSwitchCompany.gone()
        btSwitchCompany.click {
            Urls.runAnyUrl(context, "/company/select")
        }
        // With screen width 1080, image width 150 and w 30, marginX is (1080-150-60)/4 = 217. The
        // switch button is right-aligned at that distance and vertically centered in the visible
        // header.
        var w = RealSizes.d30
        val marginY = (AppConst.HeightProfileImageFrame - AppConst.OffsetProfileContent - w) / 2
        val marginX = (ScreenUtils.getDisplayW() - (AppConst.SizeProfileImage - space) - w * 2) / 4
        frameImage.addView(btSwitchCompany, LPR.create(w, w)
                .right()
                .margins(0, marginY, marginX, 0).get())
        // w is reused from here on as the vertical gap between form rows.
        w = RealSizes.d5
        LinearLayoutUtils.addSpace(linearLayout, AppConst.HeightLinearSpace)
        val theme = UIEditor.Theme.TITLEHINTACCENT
        val padding = AppConst.Padding1

        editorName = UIEditor(context)
        editorName.setupTheme(theme)
        editorName.setHintText(ScreenUtils.getStr("reg_business_company_name") + " *")
        linearLayout.addView(editorName, LPL.createMW().marginLeft(padding).marginRight(padding).get())
        editorName.addTextChangedListener(EditorTextWatcher())

        editorJuridicalName = UIEditor(context)
        // Moving to the next field from the name editor goes to the juridical name editor.
        editorName.setNextEditor(editorJuridicalName)
        editorJuridicalName.setupTheme(theme)
        editorJuridicalName.setHintText(ScreenUtils.getStr("reg_business_company_juridical_name") + " *")
        linearLayout.addView(editorJuridicalName, LPL.createMW().marginLeft(padding).marginTop(w).marginRight(padding).get())
        editorJuridicalName.addTextChangedListener(EditorTextWatcher())

        // Country code and phone number share one row
        val phoneRow = LinearLayout(context)
        linearLayout.addView(phoneRow, LPL.createMW().marginLeft(padding).marginTop(w).marginRight(padding).get())
        spinnerCountry = UISpinner(context).apply {
            showArrow(false)
            setHintText(ScreenUtils.getStr("country"))
            editor.setOffsetRightPadding(0)
            setupTheme(theme)
        }
        phoneRow.addView(spinnerCountry, LPL.create(RealSizes.d70, LPL.WRAP).get())
        editorPhone = UIPatterEditor(context, PhoneUtils.DefaultPattern)
        editorPhone.setHintText(ScreenUtils.getStr("phone"))
        // The phone field ends with a Done action because it is the last field in the editor
        // chain.
        editorPhone.imeOptions = EditorInfo.IME_ACTION_DONE
        editorPhone.setupTheme(theme)
        phoneRow.addView(editorPhone, LPL.createMW().marginLeft(RealSizes.d10).get())

        spinnerCity = UISpinner(context)
        spinnerCity.setupTheme(theme)
        spinnerCity.setHintText("city".getStr() + " *")
        linearLayout.addView(spinnerCity, LPL.createMW().marginLeft(padding).marginTop(w).marginRight(padding).get())
        // The city field is chosen only through the picker dialog, not typed.
        spinnerCity.click { showDialogCountries() }

        editorEmail = UIEditor(context)
        editorEmail.setupTheme(theme)
        // Only non-client apps mark email with an asterisk, which matches the stricter rule in
        // checkButton.
        editorEmail.setHintText("email".getStr() + if (AppType.current.isClient) "" else " *")
        linearLayout.addView(editorEmail, LPL.createMW().marginTop(w).marginLeft(padding).marginRight(padding).get())
        editorEmail.addTextChangedListener(EditorTextWatcher())

        editorSite = UIEditor(context)
        editorSite.setupTheme(theme)
        editorSite.setHintText(ScreenUtils.getStr("site"))
        linearLayout.addView(editorSite, LPL.createMW().marginTop(w).marginLeft(padding).marginRight(padding).get())
        editorSite.addTextChangedListener(EditorTextWatcher())

        LinearLayoutUtils.addSpace(linearLayout, RealSizes.d16)
        uIButton.setText("save".getStr())
    }

    /**
     * Both parts of data must be non-null, or !! throws. The method can run again with new data:
     * city, logo and fields are reset each time, and click listeners are replaced.
     */
    internal fun onSetValue(data: DataPairRequest<DataCountries, DataResultDynamic>) {
        dataCountries = data.data1!!
        dataCompany = data.data2!!
        editorName.setText(dataCompany.getString("", "name"))
        editorJuridicalName.setText(dataCompany.getString("", "juridical_name"))
        // The country comes from the first phone entry's country_id, or else from
        // Core.lastCountryId. If both are null, no country is selected and phone entry stays
        // disabled.
        selectedCountry = (dataCompany.getInteger(null, "phone_list", 0, "country_id") ?: Core.lastCountryId.get()).let {
            if (it == null) null
            else dataCountries.findCountry(it)
        }
        setupCountry()
        // The phone text falls back in the same order: the first stored number, then the last
        // typed phone, then empty.
        editorPhone.setPatternText(dataCompany.getString(null, "phone_list", 0, "phone_number") ?: Core.lastPhoneText.get() ?: "")
        dataCompany.getString(null, "logo").let {
            if (it != null) {
                hasPhoto = true
                ImageLoader.Load(imageProfile, it)
            } else {
                hasPhoto = false
                bitmap = null
                imageProfile.setImageResource(RegistrationDrawables.photo_empty)
            }
        }
        // Cleared first, so a city from an earlier load does not remain when the new data has none
        // or parsing fails.
        city = null
        spinnerCity.setText("")
        // The city comes as a JSON string that has to be parsed into a DataCity
        dataCompany.getString(null, "city")?.let { cityJson ->
            val parsed: DataCity? = try {
                // A fresh DataCity is filled by the JSON parser and kept only when ParseText
                // reports success. Any throw is printed and treated as no city.
                DataCity::class.java.newInstance().let { if (ParserUtils.JSONParser.ParseText(it, cityJson)) it else null }
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
            parsed?.let {
                city = it
                setupCity(it)
            }
        }
        // Only the first address of email_list is shown and edited.
        editorEmail.setText(dataCompany.getString("", "email_list", 0))
        editorSite.setText(dataCompany.getString("", "site"))
        spinnerCountry.setOnClickListener {
            coreUi.selectCountry(context) {
                selectedCountry = it
                setupCountry()
            }
        }
        val uiButton = uIButton
        // dataCompany is read again when the button is clicked, so the id reflects the most recent
        // onSetValue call.
        uiButton.click {
            val id = dataCompany.getInteger(null, "id")
            showProgress(if (id == null) RegApi.postCompany else RegApi.putCompany, createPostArgs()) {
                if (isCreateMode) {
                    Core.cleanUserCache(false, "Company changed")
                    CoreStarter.Splash(uiButton.context)
                } else {
                    // A sign-up is logged only when a new company was posted, not when an existing
                    // one was updated.
                    if (id == null) Helpers.get(IFabricHelper::class.java)?.logSignUp()
                    // If the response carries a logo, the cached profile account with the same
                    // company id gets it, so other screens show the new logo without reloading.
                    it.string("logo")?.let { logo ->
                        requestProfile.cacheData?.accounts?.find { account -> account.company_id == id }?.company_logo = logo
                    }
                    // invoke returns Unit, which is not null, so the back event is sent only when
                    // completion itself is null.
                    completion?.invoke() ?: Events.requestBack.sendEvent()
                }
            }
        }
        // Runs once after all fields are filled, because loaded data may already satisfy the
        // rules.
        checkButton()
        // The switch button is shown only when the cached profile has more than one account. If
        // there is no cache or account list, it keeps its state, which is hidden after init.
        requestProfile.cacheData?.accounts?.let {
            if (it.size > 1) {
                btSwitchCompany.visible()
            } else {
                btSwitchCompany.gone()
            }
        }
    }

    override fun getIcons(): ArrayList<DataShellIcon>?
        = null

    inner class EditorTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * checkButton runs on every edit of a watched field, so the button state follows the text
         * as it is typed.
         */
        override fun afterTextChanged(editable: Editable) {
            checkButton()
            isBlock = true
        }
    }
}
