/*
 * Builds a header view where the user picks a country and types a phone number, then registers or
 * invites a partner with it. The spinner's picker and setupDefault fill currentCountry, and
 * onCountrySelected then updates the spinner text and the phone mask. The phone editor's callback
 * and checkButtonState enable both buttons only once the phone is complete and a country is set.
 * The invite button calls the invite API, shows its message, then builds a dynamic link and opens
 * a share sheet. Call setupDefault after construction to choose an initial country.
 */
package com.session.partner_registration

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppType
import com.session.core.BaseApp
import com.session.core.UIButtonGradientSmall
import com.session.core.api.getRequestProfile
import com.session.core.data.DataCountries
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.drawable.iconUrl
import com.session.core.extensions.click
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.interfaces.IInviteHelper
import com.session.core.interfaces.IPartnerRegistrationHelper
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUi
import com.session.core.interfaces.getFirebase
import com.session.core.interfaces.getFirebaseOpt
import com.session.core.toContent
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UISpinner
import com.session.core.utils.CoreStarter
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.session.core.utils.Tags
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.chars
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.IListRequest
import com.garraria.updater.string

@SuppressLint("SetTextI18n")
internal class UIViewRegPartnerInvite : RelativeLayout, IListRequest.HeaderAware{
    companion object {
        private const val editorTextSize = 19
        private val paddingFieldsConst = RealSizes.d20
        private val paddingBetweenConst = RealSizes.d10
    }
    /**
     * A client app without the tag shows only the invite button, a non-client app shows only
     * register, and a client app with the tag shows both.
     */
    private val showRegister = !AppType.current.isClient() || Tags.TAG_MLM_MENU.get()
    private val showInvite = AppType.current.isClient()

    private val textInfo = TextView(context).also{
        textInfo ->
        Paints.SetText(textInfo, "OpenSans-SemiBold.ttf", 17, Color.BLACK)
        textInfo.text = getStr("invite_partner_text_new")
        textInfo.gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * The picker's result replaces currentCountry, and onCountrySelected then redraws the flag,
     * dial code and phone mask.
     */
    private val spinnerCountry = UISpinner(context).also {
        spinner ->
        spinner.setupTheme(UIEditor.Theme.BLACK)
        spinner.editor.hintFontSize = editorTextSize
        spinner.arrowTopOffset = RealSizes.d7
        // The extra d7 top padding matches the padding added to the phone editor, so the two
        // fields line up side by side.
        spinner.editor.setPadding(spinner.editor.paddingLeft, spinner.editor.paddingTop + RealSizes.d7, spinner.editor.paddingRight, spinner.editor.paddingBottom)
        PaintsSessia.SetBlack(spinner.editor, editorTextSize)
        spinner.setArrowSize(RealSizes.d12)
        spinner.setHintText(getStr("country"))
        spinner.click {
            getCoreUi().selectCountry(context){
                currentCountry = it
                onCountrySelected()
            }
        }
    }

    private val buttonRegister = UIButtonGradientSmall(context).also { button ->
        button.setText(ScreenUtils.getStr("register_user"))
        button.click {
            // The phone is passed through PhoneUtils.getClearPhone before it is sent, and
            // partOfInviteScreen marks where the request came from.
            val data = IPartnerRegistrationHelper.DataPartnerRegister(currentCountry, PhoneUtils.getClearPhone(editorPhone.text.toString()), partOfInviteScreen = true)
            UIScreenRegisterOrInvitePartnerOld(context, data).sendPhone {
                it.toContent()
            }
        }
    }

    private val buttonInvite = UIButtonGradientSmall(context).also { button ->
        button.setStrokeColor()
        button.setText(ScreenUtils.getStr("invite_user_title"))
        button.click{
            val countryCode = currentCountry?.code
            val phone = PhoneUtils.getClearPhone(editorPhone.text.toString())
            // Prefer the member id of the company 5 account, then of the company 3 account, then the profile's own
            val userId = getRequestProfile().getCacheData()?.accounts?.firstOrNull { it.company_id == 5 }?.member_id
                ?: getRequestProfile().getCacheData()?.accounts?.firstOrNull { it.company_id == 3 }?.member_id
                ?: getRequestProfile().getCacheData()?.member_id
            // If the invite helper is not registered, Firebase is missing, or there is no member
            // id or dial code, the click does nothing.
            if(Helpers.get(IInviteHelper::class.java) != null && getFirebaseOpt() != null && userId != null && countryCode != null){
                // setupDefault reads this id later, so the country used for the last invite is
                // chosen again.
                ModuleLoader.lastCountryId = currentCountry?.id
                showProgress(getApi().inviteApi.invite, getApi().inviteApi.argsInvite(null, null, userId, countryCode, phone)) { inviteData ->
                    DialogMessage.show(context,
                        getStr("invite_user_title"),
                        (inviteData.string("message")) ?: getStr("invite_user_by_phone_message"),
                        false,
                        ScreenUtils.getStr("send").uppercase()) {
                        // The link is created inside BaseApp.launch with progress shown. If
                        // createDynamicInviteLink returns null, nothing is shared and
                        // waitForInvite keeps its value.
                        BaseApp.launch {
                            showProgress()

                            val link = getFirebase().createDynamicInviteLink(userId)

                            hideProgress()
                            if(link != null){
                                waitForInvite = true
                                // Text sent by the server wins; otherwise the local template has
                                // %link% and %member_id% replaced.
                                val text = inviteData.string("text_to_send") ?: getStr("contacts_invite_user_share_text").replace("%link%", link.toString()).replace("%member_id%", userId)
                                CoreStarter.Share(context, null, text)
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * This stays null until a country is picked or setupDefault finds one, and while it is null
     * both buttons stay disabled.
     */
    private var currentCountry: DataCountries.DataCountry? = null
    /**
     * The pattern callback reports whether the masked number is complete, and checkButtonState
     * then refreshes the buttons right away.
     */
    private var editorPhone = UIPatterEditor(context, PhoneUtils.DefaultPattern, PhoneUtils.IPhoneTextCallback{
        isPhoneEditComplete = it
        checkButtonState()
    }).also{
        editor ->
        editor.setupTheme(UIEditor.Theme.BLACK)
        editor.hintFontSize = editorTextSize
        editor.setPadding(editor.paddingLeft, editor.paddingTop + RealSizes.d7, editor.paddingRight, editor.paddingBottom)
        PaintsSessia.SetBlack(editor, editorTextSize)
        editor.setHintText(getStr("phone"))
    }
    private var isPhoneEditComplete = false

    /**
     * Both buttons use the same condition, so they are always enabled or disabled together.
     */
    private fun checkButtonState(){
        buttonRegister.isEnabled = isPhoneEditComplete && currentCountry != null
        buttonInvite.isEnabled = isPhoneEditComplete && currentCountry != null
    }

    /**
     * Set to true only once a share sheet has been opened with an invite link; outside code can
     * read it but not change it.
     */
    var waitForInvite = false
        private set

    private val textInviteContactInfo = TextView(context).also {
        Paints.SetText(it, "OpenSans-SemiBold.ttf", 15, Color.BLACK)
        it.text = getStr("invite_friends_text")
        it.gravity = Gravity.CENTER_HORIZONTAL
    }

    constructor(context: Context): super(context){
        setBackgroundColor(Color.WHITE)

        addView(textInfo, LPR.createMW().margins(paddingFieldsConst, RealSizes.d20, paddingFieldsConst).get())
        addView(spinnerCountry, LPR.create(RealSizes.d120, LPR.WRAP.toInt()).below(textInfo).margins(paddingFieldsConst, RealSizes.d10).get())
        addView(editorPhone, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt()).below(textInfo).rightOf(spinnerCountry).margins(paddingBetweenConst, RealSizes.d10, paddingFieldsConst).get())

        // Widths follow the label lengths, but the gap between them is shrunk. With labels of 10
        // and 14 characters, percentRegister = 4 × 0.35 = 1.4, so invite gets 11.4/24 and register
        // gets 12.6/24 of the free width. When only one button shows, it takes 60% of the display
        // width.
        val percentInviteText = buttonInvite.text.length.toFloat()
        val percentRegisterText = buttonRegister.text.length.toFloat()
        val percentRegister = (percentRegisterText - percentInviteText) * 0.35f
        val widthInvite = (if(showInvite && showRegister) (getDisplayWidth() - paddingFieldsConst * 2 - paddingBetweenConst) * (percentInviteText + percentRegister) / (percentInviteText + percentRegisterText) else getDisplayWidth() * 0.6f).toInt()
        val widthRegister = (if(showInvite && showRegister) (getDisplayWidth() - paddingFieldsConst * 2 - paddingBetweenConst) * (percentRegisterText - percentRegister) / (percentInviteText + percentRegisterText) else getDisplayWidth() * 0.6f).toInt()
        if(showInvite)
            addView(buttonInvite, LPR.create(widthInvite, LPR.WRAP.toInt()).below(spinnerCountry).marginTop(RealSizes.d10).get())
        if(showRegister)
            addView(buttonRegister, LPR.create(widthRegister, LPR.WRAP.toInt()).below(spinnerCountry).marginTop(RealSizes.d10).get())

        // The layout places both buttons at the left edge below the spinner, and translationX
        // moves them into place. Side by side, register starts after invite's width plus the gap.
        // Alone, the visible button is centred, and both share one offset because their widths are
        // equal then.
        if(showInvite && showRegister) {
            buttonInvite.translationX = paddingFieldsConst.toFloat()
            buttonRegister.translationX = buttonInvite.translationX + widthInvite + paddingBetweenConst
        }
        else {
            buttonInvite.translationX = (getDisplayWidth() - widthInvite) / 2f
            buttonRegister.translationX = buttonInvite.translationX
        }

        // The info text goes below whichever of invite, register or spinner is visible, in that
        // order.
        addView(textInviteContactInfo, LPR.createMW().below(if(showInvite) buttonInvite else if(showRegister) buttonRegister else spinnerCountry).margins(paddingFieldsConst, RealSizes.d20, paddingFieldsConst, 0).get())
    }

    /**
     * With no country, the minimum length falls back to 5 and the default pattern is used. A
     * country without a mask disables the phone editor.
     */
    private fun onCountrySelected(){
        editorPhone.minSymbols = currentCountry?.minPhoneLength ?: 5
        val countryText = chars()
        currentCountry?.icon?.let {
            // The spinner shows the icon first, then a space, then "+code"; a missing icon or code
            // just leaves that part out.
            countryText.iconUrl(spinnerCountry.editor, RealSizes.d30, RealSizes.d20, it).text(" ")
        }
        currentCountry?.code?.let { countryText.text("+$it") }
        spinnerCountry.setText(countryText)
        editorPhone.setPattern(currentCountry?.mask ?: PhoneUtils.DefaultPattern)
        editorPhone.isEnabled = currentCountry?.mask != null
    }

    /**
     * After every measure, the measured height is stored in a static field of
     * UIScreenRegisterOrInvitePartnerNew for that screen to use.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        UIScreenRegisterOrInvitePartnerNew.heightInviteOrRegisterConst = measuredHeight
    }

    /**
     * Always marks this view as the list's header for IListRequest.HeaderAware.
     */
    override fun isHeader(): Boolean {
        return true
    }

    /**
     * The country id kept from the last invite wins over the default for the current language. If
     * the country cache is empty, currentCountry becomes null.
     */
    fun setupDefault() {
        currentCountry = getApi().dictionaryApi.requestCountries.getCacheData(Language.code())
            .let {
                ModuleLoader.lastCountryId?.let { id -> it?.findCountry(id) }
                    ?: it?.FindDefault(Language.code())
            }
        onCountrySelected()
        // Clearing the phone text resets the editor, and checkButtonState then brings the buttons
        // in line with the new country and empty phone.
        editorPhone.setPatternText("")
        checkButtonState()
    }
}
