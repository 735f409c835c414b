/*
 * Builds a scrollable profile form that loads the user's profile through requestProfile and saves
 * it back through the same request with edited arguments. A token switches both the load and the
 * save to the token-based request, and the token is then passed as the first save argument. Client
 * builds also add a promo-code row with QR entry and a link to the login screen. Every user edit
 * sets isBlock. While isBlock is set, incoming profile data is ignored and leaving the screen can
 * raise a save prompt. onSetValue fills the fields and clears isBlock at its end, and sendData
 * submits the promo code, if any, before the profile.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst.ElevationProfileContent
import com.session.core.AppConst.HeightLinearSpace
import com.session.core.AppConst.HeightProfileImageFrame
import com.session.core.AppConst.MarginProfileContent
import com.session.core.AppConst.OffsetProfileContent
import com.session.core.AppConst.Padding1
import com.session.core.AppConst.SizeProfileImage
import com.session.core.AppType
import com.session.core.Events
import com.session.core.UIButtonGradientBig
import com.session.core.Urls
import com.session.core.components.BaseRequestComponentScreen
import com.session.core.components.setRequest
import com.session.core.data.DataItemSegment
import com.session.core.data.DataLogoutShellIcon
import com.session.core.data.DataResultCities.DataCity
import com.session.core.data.DataResultProfile
import com.session.core.data.ISelectSegment
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.getStr
import com.session.core.extensions.isValidEmail
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.extensions.setAutoFillOff
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.IFabricHelper
import com.session.core.interfaces.IPickerHelper
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.ui.CircleResourceImageLayout
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIEditor
import com.session.core.ui.UIItemSegment
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.OnDelayedClick
import com.session.core.utils.PaintsSessia
import com.session.core.utils.pickFile
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.ReferralHelper
import com.session.core.utils.AuthHelper
import com.session.registration.activity.ActivityRegProfile
import com.session.registration.activity.BaseActivityMain
import com.session.registration.api.RegApi
import com.session.registration.api.RequestGuarantor
import com.session.registration.dialog.DialogSendGuarantor
import com.garraria.CharsStyler
import com.garraria.Display
import com.garraria.DrawableUtils
import com.garraria.KeyboardHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.BitmapProvider
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.modules.Helpers
import com.garraria.parser.ParserUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Profile edit screen. onComplete runs after a successful save. Passing null for onComplete is
 * what allows isBlockBack to ask before leaving with unsaved edits.
 */
@SuppressLint("ResourceType", "DefaultLocale", "SimpleDateFormat", "ViewConstructor")
class UIScreenProfile(context: Context, private val token: String? = null, private val onComplete: (() -> Unit)? = { Events.requestBack.sendEvent() }) : BaseScreen(context), IScreen, IScreenOnKeyBack, IScreenGetUrl, BitmapProvider {

	// Set from the first profile received (true when it had no guarantor_code) and kept
	// afterwards, so a code added later on this screen stays visible but locked.
	private var isFirstSetValueWithoutPromo: Boolean? = null
	private lateinit var requestProfile: Request<DataResultProfile>
	private lateinit var linearLayout: LinearLayout
	private lateinit var buttonContinue: UIButtonGradientBig

	lateinit var imageProfile: CircleResourceImageLayout
	private var bitmap: Bitmap? = null
	// JPEG string of the picked photo, sent as the avatar argument in getPutArgs; it stays null
	// until a photo is picked.
	private var base64image: String? = null
	private lateinit var shapeImageProfile: View

	private lateinit var frameGuarantor: RelativeLayout
	private lateinit var imageGuarantor: ResourceImageLayout
	lateinit var editorGuarantor: UIEditor
	private lateinit var textAlreadyHaveAccount: TextView
	private var isNeedEditFirstLetter = false

	// One-shot field name from Urls.runnedMap; onSetValue acts on "email" and then clears it.
	private var focusField: String? = Urls.runnedMap?.get("focus")

	lateinit var requestComponent: BaseRequestComponentScreen<DataResultProfile>
	private lateinit var scrollView: ScrollView
	private lateinit var frameContent: RelativeLayout
	private lateinit var frameImage: RelativeLayout

	private lateinit var editorFirstName: UIEditor
	private lateinit var editorLastName: UIEditor
	private lateinit var editorEMail: UIEditor
	private lateinit var spinnerBorn: UISpinner
	private lateinit var spinnerCity: UISpinner
	private lateinit var segmentGender: UIItemSegment

    private var hasPhoto = false
    // Set after RequestGuarantor succeeds, so the recursive sendData goes straight to the profile
    // save.
    private var isPromoSent = false
    // Null means no gender chosen, which makes setupGenderView show the three-option segment with
    // a placeholder.
    private var isMale: Boolean? = null
    // Birth date as yyyy-MM-dd, the format sent to the server; bornDate holds the same day as a
    // Date for the picker.
    private var bornDateStr: String? = null
    private var city: DataCity? = null
    var bornDate: Date? = null
    // One-shot flag that makes onSetValue open the photo picker once after the first profile is
    // shown.
    private var needAddPhoto = java.lang.Boolean.parseBoolean(Urls.runnedMap?.get("add_photo"))

	// Unsaved-changes flag: it blocks onSetValue from overwriting edits and makes isBlockBack
	// prompt before leaving.
	private var isBlock = false

	init {
		requestProfile = if (token == null) api.userApi.requestProfile else api.userApi.requestProfileWithToken
		linearLayout = LinearLayout(context)

		buttonContinue = UIButtonGradientBig(context)
		buttonContinue.setText(ScreenUtils.getStr("save"))
		buttonContinue.click {
			sendData()
		}
		imageProfile = CircleResourceImageLayout(context)
		imageProfile.svgColor = colorWithAlpha(0xFFFFFFFF.toInt(), 150)

		shapeImageProfile = View(context)
		shapeImageProfile.setBackgroundSafe(ShapeDrawable(DrawableUtils.OvalShape(0x11FFFFFF)))

		frameGuarantor = RelativeLayout(context)
		imageGuarantor = ResourceImageLayout(context)
		editorGuarantor = UIEditor(context)
		textAlreadyHaveAccount = TextView(context)
		isNeedEditFirstLetter = true

		// The cache is shown until the progress starts, so onSetValue can run twice: once from the
		// cache and once from the network.
		requestComponent = if (token == null) setRequest(requestProfile, Request.EmptyArgs) { onSetValue(it) }
		.setShowCacheUntilProgress(true).setTransparentProgress() else setRequest(requestProfile, Args(token)) { onSetValue(it) }
				.setShowCacheUntilProgress(true).setTransparentProgress()

		// The button sits at the bottom above the display's bottom inset, and the scroll view is
		// laid out above it.
		addView(buttonContinue, LPR.createMW().margins(RealSizes.intSize16, 0, RealSizes.intSize16, RealSizes.intSize16 + Display.bottomPadding).bottom().get())
		scrollView = ScrollView(context)
		addView(scrollView, LPR.create().above(buttonContinue).get())

		frameContent = RelativeLayout(context)
		linearLayout.orientation = LinearLayout.VERTICAL

        linearLayout.minimumHeight = RealSizes.intSize60

        linearLayout.elevationSafe(ElevationProfileContent.toFloat())
        linearLayout.setBackgroundSafe(DrawableUtils.Round(0xFFFFFFFF.toInt(), RealSizes.floatSize16))

		scrollView.addView(frameContent)
		frameImage = RelativeLayout(context)
		frameContent.addView(frameImage, LPL.create(HeightProfileImageFrame).get())
		// The card's top margin is the image frame height minus OffsetProfileContent, so the white
		// card overlaps the lower part of the photo frame.
		frameContent.addView(linearLayout, LPR.createMW().margin(MarginProfileContent).marginTop(HeightProfileImageFrame - OffsetProfileContent).marginBottom(MarginProfileContent + ElevationProfileContent).get())

		if(AppType.Current.isClient) {
			PaintsSessia.SetWhite(textAlreadyHaveAccount, 16)
			textAlreadyHaveAccount.gravity = Gravity.CENTER_HORIZONTAL
			textAlreadyHaveAccount.text = CharsStyler.create().appendUnderline(getStr("already_got_account"), 16, 0xFF999999.toInt()).get()
			frameContent.addView(textAlreadyHaveAccount, LPR.createMW().below(linearLayout).margin(MarginProfileContent).get())
			// Opens login as a screen outside the nav stack; after login, tunnel caches are
			// cleared before moving on.
			textAlreadyHaveAccount.click {
				val login = UIScreenLogin(context) {
					AuthHelper.clearTunnelsCache()
					AuthHelper.toNextScreen(context)
				}
				login.tag = UIBaseNavShell.IgnoreStack
				login.toContent()
			}
		}

		val margin10 = RealSizes.intSize10
		LinearLayoutUtils.addSpace(linearLayout, margin10)

		// Centres the oval in the part of the frame the card leaves visible. For example, with
		// frame 200, offset 40 and image 100, the top margin is (200-40-100)/2 = 30.
		frameImage.addView(shapeImageProfile, LPR.create(SizeProfileImage, SizeProfileImage).centerH().marginTop((HeightProfileImageFrame - OffsetProfileContent - SizeProfileImage)/2).get())
		// The photo is margin10 smaller and shifted down by half of margin10, so it stays
		// concentric with the oval: with the numbers above and margin10 = 10, the photo is 90 in
		// size with a top margin of 35.
		frameImage.addView(imageProfile, LPR.create(SizeProfileImage - margin10, SizeProfileImage - margin10).centerH().marginTop((HeightProfileImageFrame - OffsetProfileContent - SizeProfileImage + margin10)/2).get())

		// The current bitmap is handed to the avatar editor. The result replaces the shown image
		// and base64image and marks the form as edited.
		imageProfile.setOnClickListener {
			it.pickFile(PickFileParamsBuilder.photo().editorAvatar(bitmap).resultFile {
				imageProfile.Set(it.bitmap, true)
				bitmap = it.bitmap
				base64image = IO.BitmapToJPGString(it.bitmap)
				isBlock = true
			})
		}
		LinearLayoutUtils.addSpace(linearLayout, HeightLinearSpace)
		editorFirstName = UIEditor(context)
		editorFirstName.setAutoFillOff()
		editorFirstName.setupTheme(UIEditor.Theme.BLACK)
		editorFirstName.setHintText("${getStr("firstname")} *")
		linearLayout.addView(editorFirstName, LPL.createMW().marginLeft(Padding1).marginRight(Padding1).get())
		editorFirstName.addTextChangedListener(CapitalizeNameTextWatcher())

		editorLastName = UIEditor(context)
		editorLastName.setAutoFillOff()
		// The chain of next editors runs first name, then last name; onSetValue points last name
		// on to the promo code or to email.
		editorFirstName.setNextEditor(editorLastName)
		editorLastName.setupTheme(UIEditor.Theme.BLACK)
		editorLastName.setHintText("${getStr("lastname")} *")
		linearLayout.addView(editorLastName, LPL.createMW().marginLeft(Padding1).marginTop(RealSizes.intSize5).marginRight(Padding1).get())
		editorLastName.addTextChangedListener(CapitalizeNameTextWatcher())

		if(AppType.Current.isClient) {
			editorGuarantor.setupTheme(UIEditor.Theme.BLACK)
			Paints.SetText(editorGuarantor, "OpenSans-SemiBold.ttf", 16, Color.BLACK)
			editorGuarantor.setHintText(getStr("promo_code"))
			editorGuarantor.setSingleLine()
			frameGuarantor.addView(editorGuarantor, LPR.createMW().get())
			imageGuarantor.svgColor = 0xFF613BFE.toInt()

            frameGuarantor.addView(imageGuarantor, LPR.create(RealSizes.intSize40, RealSizes.intSize40).margins(0, RealSizes.intSize5, 0).right().get())
            // QR input works only while the promo editor is enabled, that is, while the profile
            // has no guarantor_code.
            imageGuarantor.click {
				if (editorGuarantor.isEnabled) {
					val qr = UIScreenRegQR(context, getStr("promo_code")) { text, _, _ ->
						editorGuarantor.setText(text)
						true
					}
					qr.performBackAfterScan = true
					// Extra QR-screen button for typing the code into DialogSendGuarantor instead
					// of scanning it.
					qr.addButton(getStr("qr_input_id")) { onBack, ctx ->
						val dialog = DialogSendGuarantor(ctx)
						var result = false
						// Closing the dialog without completing also backs out of the QR screen;
						// after a completion, result is true, so it does not.
						dialog.setCloseCallback {
							if (!result) onBack()
						}
						dialog.setInputMode()
						// Once the code is accepted, the profile is reloaded so that onSetValue
						// shows the code as locked, and the QR screen is closed.
						dialog.onComplete = {
							result = true
							Helpers.get(IFabricHelper::class.java)?.logSignUp()
							requestComponent.requestUpdate(true)
							qr.searchNavShell()?.requestBack(true)
						}
						dialog.show()
					}
					qr.toContent()
				}
            }

            linearLayout.addView(frameGuarantor, LPL.createMW().marginLeft(Padding1).marginTop(RealSizes.intSize5).marginRight(Padding1).get())
		}

		editorEMail = UIEditor(context)
		editorEMail.setAutoFillOff()
		if(AppType.Current.isClient) editorGuarantor.setNextEditor(editorEMail)
		editorEMail.setupTheme(UIEditor.Theme.BLACK)
		// The asterisk marks email as required only when checkButton enforces it: outside client
		// builds and without a token.
		editorEMail.setHintText(getStr("email") + if(AppType.Current.isClient || token != null) "" else " *")
		linearLayout.addView(editorEMail, LPL.createMW().marginLeft(Padding1).marginTop(RealSizes.intSize5).marginRight(Padding1).get())
		editorEMail.addTextChangedListener(ButtonStateTextWatcher())

		spinnerBorn = UISpinner(context)

		editorEMail.setNextAction(true) {

		}
		spinnerBorn.setupTheme(UIEditor.Theme.BLACK)
        spinnerBorn.setHintText(ScreenUtils.getStr("borndate"))
		linearLayout.addView(spinnerBorn, LPL.createMW().marginLeft(Padding1).marginTop(RealSizes.intSize5).marginRight(Padding1).get())
		spinnerBorn.setOnClickListener(BornDateClickListener(context, this))
		spinnerCity = UISpinner(context)
		spinnerCity.setupTheme(UIEditor.Theme.BLACK)
		spinnerCity.setHintText(ScreenUtils.getStr("city"))
		linearLayout.addView(spinnerCity, LPL.createMW().marginLeft(Padding1).marginTop(RealSizes.intSize5).marginRight(Padding1).get())
		spinnerCity.setOnClickListener(object : OnDelayedClick() {
			override fun onDelayClick() {
				showDialogCountries()
			}
		})
		segmentGender = UIItemSegment(context)
		setupGenderView()

		linearLayout.addView(segmentGender, LPL.createMW().margins(RealSizes.intSize3, RealSizes.intSize5, RealSizes.intSize3, RealSizes.intSize12).get())

		// Cleared after setup so that initial text changes do not count as user edits.
		isBlock = false
    }

	override fun getScreenBottomLayout(): BottomLayout {
		return BottomLayout.Bottom
	}


	private fun checkButton() {
		var email = editorEMail.text.trim()
        // Names must be non-blank. Email is optional for client builds or token mode but must be
        // valid if typed; otherwise it must be valid. For example, a client with email "a@" is
        // disabled, while empty email is enabled.
        buttonContinue.isEnabled = editorFirstName.text.toString().trim().isNotEmpty() && editorLastName.text.toString().trim().isNotEmpty() && !(if (AppType.Current.isClient || token != null) (email.isNotEmpty() && !email.isValidEmail()) else !email.isValidEmail())
    }
    // Trims characters at or below a space from both ends: "  Ann \n" gives "Ann", and an empty or
    // all-space string gives "".
    private fun getStr(editor: UIEditor): String {
        val string = editor.text.toString()
        var st = 0
        var end = string.length - 1
        var startFound = false
        // The start is scanned forward first, then the end backward; the loop exits when the
        // indices cross, as happens for all-space input.
        while (st <= end) {
            val charAt = string[if (!startFound) st else end]
            if(!startFound) {
                if(charAt <= ' ') st++
                else startFound = true
            } else {
                if(charAt <= ' ') end--
                else break
            }
        }
        return string.subSequence(st, end + 1).toString()
    }
    private fun getPutArgs(): Array<Any?> {
		// An invalid or empty email is sent as null instead of as text.
		val email = editorEMail.text.trim().let { if (it.isValidEmail()) it.toString() else null }

        // The token variant prepends the token and otherwise has the same order: names, date, city
        // id, gender (1 male, 0 female, null unset), photo, a null slot and email.
        return if(token == null) Request.Args(
                getStr(editorFirstName),
                getStr(editorLastName),
				bornDateStr,
                city?.id,
				if (isMale == null) null else if (isMale == true) 1 else 0,
                base64image,
                null,
                email)
            else Request.Args(
                token,
				getStr(editorFirstName),
            getStr(editorLastName),
                bornDateStr,
                city?.id,
				if (isMale == null) null else if (isMale == true) 1 else 0,
                base64image,
            null,
            email)
    }

	// Applies a loaded profile to the form, falling back to cached company data for email and city
	// during no-token registration in ActivityRegProfile.
	private fun onSetValue(profile: DataResultProfile) {

		// Skips the update while the user has unsaved edits, so a cache refresh or a late network
		// result cannot overwrite them.
		if (isBlock) return
		val canChangeName = profile.canChangeName()
		editorFirstName.setText(profile.name ?: "")
		editorLastName.setText(profile.surname ?: "")
		if(AppType.Current.isClient) {
			val isFirstSetValueWithoutPromo = isFirstSetValueWithoutPromo ?: (profile.guarantor_code == null)
			this.isFirstSetValueWithoutPromo = isFirstSetValueWithoutPromo
			// Without a code, the promo row is editable with a QR icon. With a code, it is locked
			// and grey with a check icon, and is shown only if the code was added during this
			// screen's life.
			if (profile.guarantor_code == null) {
				frameGuarantor.visible()
				val size10 = RealSizes.intSize10
				imageGuarantor.setPadding(size10, size10, size10, size10)
				imageGuarantor.setResource("profile_qr_svg", false)
				editorGuarantor.isEnabled = true
				if (token == null) textAlreadyHaveAccount.visible() else textAlreadyHaveAccount.invisible()
				PaintsSessia.SetBlack(editorGuarantor, 16)
				editorGuarantor.setText(ReferralHelper.scheduledInvite ?: "")
				editorLastName.setNextEditor(editorGuarantor)
			} else {
				val size8 = RealSizes.intSize8
				imageGuarantor.setPadding(size8, size8, size8, size8)
				imageGuarantor.setResource("R.drawable.ic_check_white_24dp", false)
				editorGuarantor.isEnabled = false

				editorGuarantor.setText(profile.guarantor_code)
				PaintsSessia.SetGray(editorGuarantor, 16)

				if (isFirstSetValueWithoutPromo)
					frameGuarantor.visible()
				else frameGuarantor.gone()
				textAlreadyHaveAccount.invisible()
				editorLastName.setNextEditor(editorEMail)
			}
		}

		if (canChangeName) {
			editorFirstName.isEnabled = true
			editorFirstName.alpha = 1f
			editorLastName.isEnabled = true
			editorLastName.alpha = 1f
		} else {
			editorFirstName.isEnabled = false
			editorFirstName.alpha = 0.5f
			editorLastName.isEnabled = false
			editorLastName.alpha = 0.5f
		}

		// Email text is left alone while it has focus, so a refresh does not replace what is being
		// typed.
		if(!editorEMail.isFocused)
        editorEMail.setText(profile.email ?: if (token == null && context is ActivityRegProfile) RegApi.getCompany.cacheData?.getString(null, "email_list", 0) ?: "" else "")
		// "1990-05-07" is stored as bornDateStr "1990-05-07" and shown as day, full month name and
		// year. A parse failure is swallowed and leaves the previous date.
		profile.birth_date?.also {
			val sdfDefault = SimpleDateFormat("yyyy-MM-dd")
			val sdf = SimpleDateFormat("dd MMMM yyyy")
			try {
				bornDate = sdfDefault.parse(it)
				bornDateStr = bornDate?.let { sdfDefault.format(it) }
                spinnerBorn.setText(bornDate?.let { sdf.format(it) })
			} catch (ex: Exception) {
			}
		}
        // Fallback city: the cached company JSON is parsed into a new DataCity; a parse failure or
        // exception gives null.
        city = profile.city ?: if (token == null && context is ActivityRegProfile) RegApi.getCompany.cacheData?.getJSONObject(null, "city")?.toString()?.let { json ->
			try {
				DataCity::class.java.newInstance().takeIf { ParserUtils.JSONParser.ParseText(it, json) }
			} catch (e: Throwable) {
				e.printStackTrace()
				null
			}
		} else null
        setupCity()

		// Gender 1 means male, any other non-null value means female, and null stays unset.
		isMale = profile.gender?.let { it == 1 }
		setupGenderView()

        hasPhoto = profile.photo != null
		if(hasPhoto) {
            shapeImageProfile.visible()
            ImageLoader.Load(imageProfile, profile.photo)
        } else {
			bitmap = null
			shapeImageProfile.invisible()
			imageProfile.setResource("ic_photo_selfie_svg", true)
		}

		// Cleared after the fields are set, because setText fires the text watchers, which set
		// isBlock.
		isBlock = false
		checkButton()
		focusField?.also {
			if (it == "email") {
				editorEMail.setSelection(editorEMail.text.length)
				KeyboardHelper.Open(editorEMail)
			}
			focusField = null
		}

		// The picker is opened only after the profile is shown, and the flag is reset so reloads
		// don't reopen it.
		if (needAddPhoto) {
			imageProfile.performClick()
			needAddPhoto = false
		}
    }

    // Submits the non-blank promo code first if it is still editable and not yet sent. On success,
    // it recurses to save the profile, then clears isBlock and runs onComplete or requests back.
    private fun sendData() {
		if(!isCompleteForm()) return
		val guarantor = editorGuarantor.text.toString()

		if (AppType.Current.isClient && !isPromoSent && editorGuarantor.isEnabled && guarantor.isNotBlank()) {
			RequestGuarantor.showProgress(RequestGuarantor.Args(guarantor, null, null, token)) {
				Helpers.get(IFabricHelper::class.java)?.logSignUp()
				isPromoSent = true
				sendData()
			}
		} else
		requestProfile.showProgress(getPutArgs()) {
        isBlock = false
        onComplete?.apply { invoke() } ?: Events.requestBack.sendEvent()
		}
    }
	// Sets the chosen city and shows its name; the no-argument overload only redraws the current
	// city.
	private fun setupCity(city: DataCity) {
        this.city = city
        spinnerCity.setText(city.name ?: "")
    }
    private fun setupCity() {
        spinnerCity.setText(city?.name ?: "")
    }
    private fun setupGenderView() {
		// Unset state: index 0 is a placeholder. Picking 1 (female) or 2 (male) rebuilds the
		// segment into its two-option form. Even picking index 0 marks the form as edited.
		if (isMale == null) segmentGender.setData(0, DataItemSegment(arrayOf<CharSequence>(ScreenUtils.getStr("gender_choose"), ScreenUtils.getStr("female"), ScreenUtils.getStr("male")), FloatArray(3) { 0.5f }, booleanArrayOf(isMale == null, isMale == false, isMale == true), false, object : ISelectSegment {
			override fun onSelect(index: Int, first: Boolean, data: DataItemSegment) {
				if (index != 0) {
					isMale = index == 2
					post {
					}
					setupGenderView()
				}
				isBlock = true
			}

		}).apply { isAccentColors = true })
        else {
			// Set state: index 0 is female and index 1 is male.
			segmentGender.setData(0, DataItemSegment(arrayOf<CharSequence>(ScreenUtils.getStr("female"), ScreenUtils.getStr("male")), FloatArray(2) { 0.5f }, booleanArrayOf(isMale == false, isMale == true), false, object : ISelectSegment {
				override fun onSelect(index: Int, first: Boolean, data: DataItemSegment) {
					isMale = index == 1
					isBlock = true
				}

			}).apply { isAccentColors = true })
		}
    }
    // The city picker opens filtered by the current city's country id, if any.
    private fun showDialogCountries() {
		coreUi.selectCity(context, city?.country?.id) {
			setupCity(it)
			isBlock = true
		}
    }
    override fun getInAppUrl(): String {
        return "/profile"
    }

    override fun canNavigateToInAppUrl(): Boolean {
        return true
    }

    override fun findBitmap(): Bitmap? {
        return null
    }

    override fun getInAppName(): String? {
        return null
    }

    override fun getInAppContent(): String? {
        return null
    }
	override fun getBottomBarColor(): Int {
		return 0xFFFFFFFF.toInt()
	}
	override fun getTitle(): CharSequence {
		// Without a token, the title depends on the build type; with a token, it is always the
		// generic profile title.
		return if (token == null) ScreenUtils.getStr(if (AppType.Current.isClient) "my_profile" else "user_profile") else ScreenUtils.getStr("profile")
	}

	// Matches the photo frame height, so the top bar background starts below the header image.
	override fun getTopbarBackgroundOffset(): Int {
		return HeightProfileImageFrame
	}

    private fun isCompleteForm(): Boolean {
        return true
    }
	override fun getIcons(): ArrayList<DataShellIcon> {
		return arrayListOf<DataShellIcon>().let {
			// Logout is offered only for the user's own profile inside the main activity.
			if(token == null && context is BaseActivityMain) it.add(DataLogoutShellIcon())
			it
		}
	}

	override fun isBlockBack(): Boolean {
		// Returning true stops the back action while the dialog decides: "yes" saves, and "no"
		// drops the edits and goes back.
		return if (onComplete == null && isBlock) {
			DialogMessage(context).setMessage(getStr("warning"), getStr("profile_return_question"), false, getStr("yes").uppercase(),
					{ sendData() }, getStr("no").uppercase(), {
				// Cleared first, so the requested back is not blocked again by this same check.
				isBlock = false
				Events.requestBack.sendEvent()
			}).show()
			true
		} else false
	}

	// Receives the date picked through BornDateClickListener and the city selection event, marks
	// the form as edited and shows the values.
	@SuppressLint("SimpleDateFormat")
	override fun handle(event: Int, result: Any?) {
		super.handle(event, result)
		if (IPickerHelper.eventDateSet == event) {
			isBlock = true
            // A result that is not a Date clears both bornDate and bornDateStr.
            bornDate = result as? Date
            val sdf = SimpleDateFormat("dd MMMM yyyy")
            val sdfDefault = SimpleDateFormat("yyyy-MM-dd")
			bornDateStr = bornDate?.let { sdfDefault.format(it) }
            spinnerBorn.setText(bornDate?.let { sdf.format(it) })
        } else if(Events.eventSetCity == event) {
			isBlock = true
			(result as? DataCity)?.let {
				setupCity(it)
			}
        }
    }

	// Marks the form as edited, refreshes the button state and uppercases the first letter, for
	// example "anna" to "Anna".
	inner class CapitalizeNameTextWatcher() : TextWatcher {

		/**
		 * The replace below fires afterTextChanged again; this flag swallows that nested call so
		 * it doesn't recurse.
		 */
		private var isSelfChange = false
		override fun afterTextChanged(text: Editable) {
			if (isSelfChange) {
				isSelfChange = false
				return
			}
			checkButton()
			isBlock = true
			if(!isNeedEditFirstLetter || text.isEmpty()) return
			val capitalize = text[0].toString().uppercase()
			isSelfChange = true
			// The replace runs even when the letter is already uppercase, and the nested callback
			// is then absorbed by isSelfChange.
			text.replace(0, 1, capitalize)
		}
		override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
		override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
	}

	// Email watcher: it re-checks the save button and marks the form as edited on every change.
	inner class ButtonStateTextWatcher() : TextWatcher {

		override fun afterTextChanged(p0: Editable) {
			checkButton()
			isBlock = true
		}

		override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) { }

		override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) { }
	}
}
