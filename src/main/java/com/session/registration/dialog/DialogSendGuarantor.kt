/*
 * A dialog that sends a guarantor request built from an entered ID and/or a phone number with a
 * country code prefix. Three private methods switch the same views between input, progress and
 * error-retry layouts. `requestGuarant` reads the editors and starts the request, and `handle`
 * receives the result events. On success, `onComplete` runs and the dialog hides. A 404 that
 * carries candidate companies opens a picker that fills the ID field and resends. Any other error
 * shows the retry layout. The country is taken from the cached or fetched country list and the
 * user profile, and it sets the phone mask and prefix.
 */
package com.session.registration.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.api.getRequestProfile
import com.session.core.data.DataCountries
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.dialog.showProgressAsync
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUi
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UIProgressAndMessage
import com.session.core.ui.UISpinner
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.session.core.utils.ResponceUtil
import com.session.registration.api.RequestGuarantor
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import kotlinx.coroutines.launch

/**
 * flagClose decides whether a close button is added at all; without it the dialog has no close
 * control of its own.
 */
class DialogSendGuarantor(context : Context, flagClose : Boolean = true) : AbstractTitleDialogView(context){

    var onComplete: (() -> Unit)? = null
    var currentCountry : DataCountries.DataCountry? = null
    /**
     * Passed unchanged into RequestGuarantor.Args on every send.
     */
    var isCreateCompany : Int? = null

    private lateinit var frameTry : UIProgressAndMessage
    private lateinit var editorGarant : UIEditor
    private lateinit var editorCode : UISpinner
    private lateinit var editorPhone : UIPatterEditor

    private lateinit var txtRepeat : TextView
    private lateinit var txtOk : TextView
    private lateinit var txtChange : TextView
    private lateinit var txtOr : TextView

    override fun createDialogBundle(bundle: Bundle) {

    }

    override fun setDialogBundle(bundle: Bundle) {

    }

    /**
     * Reports the dialog as not cancelable.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    /**
     * setInfo at the end touches the editors and frameTry, so it relies on getContentView having
     * already built them by the time this block runs.
     */
    init {
        setTitle(ScreenUtils.getStr("qr_input_id"))
        if (flagClose){
            addCloseButton().click {
                // Close clicks are ignored while RequestGuarantor reports a request in progress.
                if (!RequestGuarantor.hasRequest()){
                    hide()
                }
            }
        }

        // Change returns to the input layout without clearing the fields, so the previous ID and
        // phone can be edited.
        txtChange = addTextButton(ScreenUtils.getStr("change").uppercase())
        txtChange.click {
            setInfo()
        }

        // Repeat and Send both resend whatever the editors currently hold.
        txtRepeat = addTextButton(ScreenUtils.getStr("repeat").uppercase())
        txtRepeat.click {
            requestGuarant()
        }

        txtOk = addTextButton(ScreenUtils.getStr("send").uppercase())
        txtOk.click {
            requestGuarant()
        }

        setInfo()
    }


    /**
     * A phone number without a known country cannot be prefixed, so the user picks a country
     * first. currentCountry is set before the recursive call, so the second pass skips this
     * branch. Blank fields become null. For example, country code 7 and cleaned digits 5551234
     * give the phone "+75551234". If both fields are blank, Args(null, null, isCreateCompany) is
     * still sent.
     */
    private fun requestGuarant(){
        if (currentCountry == null && PhoneUtils.getClearPhone(editorPhone.text.toString()).isNotEmpty()){
            getCoreUi().selectCountry(context){
                currentCountry = it
                setupCurrent()
                requestGuarant()
            }
            return
        }
        // Switching to progress only hides the editors; their text is still read below.
        setProgress()
        val id = editorGarant.text.toString().trim().let {
            if (it.isEmpty()){
                null
            }else{
                it
            }
        }
        val phone = PhoneUtils.getClearPhone(editorPhone.text.toString()).let {
            if (it.isNotEmpty()){
                "+${currentCountry?.code}$it"
            }else{
                null
            }
        }
        val arg = RequestGuarantor.Args(id, phone, isCreateCompany)
        RequestGuarantor.Send(*arg)
    }

    /**
     * Input layout: editors, the "or" label and Send are shown, while the message frame stays
     * INVISIBLE so it keeps its layout space.
     */
    private fun setInfo(){
        txtOk.setVisibility(View.VISIBLE)
        txtChange.setVisibility(View.GONE)
        txtRepeat.setVisibility(View.GONE)
        frameTry.setVisibility(View.INVISIBLE)
        txtOr.setVisibility(View.VISIBLE)
        editorGarant.setVisibility(View.VISIBLE)
        editorPhone.setVisibility(View.VISIBLE)
        editorCode.setVisibility(View.VISIBLE)
    }

    /**
     * Progress layout: everything input-related is INVISIBLE rather than GONE, so the
     * RelativeLayout keeps its size while the spinner shows.
     */
    private fun setProgress(){
        txtOk.setVisibility(View.INVISIBLE)
        txtRepeat.setVisibility(View.GONE)
        txtChange.setVisibility(View.GONE)
        frameTry.setVisibility(View.VISIBLE)
        frameTry.setProgress()
        txtOr.setVisibility(View.INVISIBLE)
        editorGarant.setVisibility(View.INVISIBLE)
        editorPhone.setVisibility(View.INVISIBLE)
        editorCode.setVisibility(View.INVISIBLE)
    }

    /**
     * Error layout: the message comes from ResponceUtil.GetError(data), and Change plus Repeat
     * replace Send.
     */
    private fun setTry(data: Any?){
        txtOk.setVisibility(View.GONE)
        txtChange.setVisibility(View.VISIBLE)
        txtRepeat.setVisibility(View.VISIBLE)
        frameTry.setVisibility(View.VISIBLE)
        frameTry.setMessage(ResponceUtil.GetError(data))
        txtOr.setVisibility(View.INVISIBLE)
        editorGarant.setVisibility(View.INVISIBLE)
        editorPhone.setVisibility(View.INVISIBLE)
        editorCode.setVisibility(View.INVISIBLE)
    }

    /**
     * Does nothing while no country is chosen. A missing minimum length falls back to 5, and a
     * missing mask falls back to PhoneUtils.DefaultPattern.
     */
    internal fun setupCurrent(){
        currentCountry?.let {
            editorPhone.minSymbols = it.minPhoneLength?:5
            editorCode.setText("+"+it.code)
            editorPhone.setPattern(it.mask?: PhoneUtils.DefaultPattern)
        }
    }

    /**
     * Runs in a coroutine. The cached country list is used first; otherwise it is fetched with a
     * progress indicator and kept only when the response is HTTP OK. If no list is obtained,
     * currentCountry stays null and requestGuarant will ask for a country once a phone is typed.
     */
    private fun setupDefault() {
        launch {
            var list = getApi().dictionaryApi.requestCountries.getCacheData(Language.code())
            if (list == null){
                list = showProgressAsync(getApi().dictionaryApi.requestCountries, context, null, Request.Args(Language.code())).takeIf { it.isHttpOk() }
            }
            val defCountry = list?.FindDefault(Language.code())
            // The profile's country wins over the language default when it is in the list
            currentCountry = getRequestProfile().getCacheData()?.city?.country?.id?.let {
                id -> list?.countries?.firstOrNull { it.id == id }
            }?: defCountry
            setupCurrent()
        }
    }


    /**
     * Children are positioned only by top margins inside a RelativeLayout. The ID editor sits at
     * d10, "or" at d10 + HeightEditor, and the code spinner and phone at HeightEditor + d40. The
     * phone gets an extra d70 left margin so it sits to the right of the d60-wide code spinner.
     */
    override fun getContentView(): View {
        val linLay = RelativeLayout(context)
        editorGarant = UIEditor(context).apply {
            setInputType(InputType.TYPE_CLASS_TEXT)
            setImeOptions(EditorInfo.IME_ACTION_DONE)
            setHintText(ScreenUtils.getStr("qr_input_id_hint"))
            setupTheme(UIEditor.Theme.GRAYFORM)
        }
        linLay.addView(editorGarant, LPR.createMW().margins(AppConst.Padding1 * 2, RealSizes.d10, AppConst.Padding1 * 2).get())
        // The keyboard Done action on either editor submits immediately.
        editorGarant.setNextAction(true){
            requestGuarant()
        }

        editorPhone = UIPatterEditor(context).apply {
            setHintText(ScreenUtils.getStr("phone"))
            setImeOptions(EditorInfo.IME_ACTION_DONE)
            setupTheme(UIEditor.Theme.GRAYFORM)
        }
        linLay.addView(editorPhone, LPR.createMW().margins(AppConst.Padding1 * 2 + RealSizes.d70, AppConst.HeightEditor + RealSizes.d40, AppConst.Padding1 * 2).get())
        editorPhone.setNextAction(true){
            requestGuarant()
        }

        txtOr = TextView(context).apply {
            PaintsSessia.SetBlack(this, 16)
            text = ScreenUtils.getStr("or")
            gravity = Gravity.CENTER_HORIZONTAL
        }
        linLay.addView(txtOr, LPR.create(RealSizes.d20).margins(AppConst.Padding1 * 2, RealSizes.d10 + AppConst.HeightEditor, AppConst.Padding1 * 2).get())

        editorCode = UISpinner(context).apply {
            showArrow(false)
            setHintText(ScreenUtils.getStr("country"))
            getEditor().setOffsetRightPadding(0)
            setupTheme(UIEditor.Theme.GRAYFORM)
        }
        linLay.addView(editorCode, LPR.create(RealSizes.d60, LPR.WRAP.toInt()).margins(AppConst.Padding1 * 2, AppConst.HeightEditor + RealSizes.d40, 0, RealSizes.d16).get())
        // Choosing a country here only updates the prefix and mask; nothing is sent.
        editorCode.setOnClickListener {
            getCoreUi().selectCountry(context){
                currentCountry = it
                setupCurrent()
            }
        }

        // Must come after editorCode and editorPhone exist, because setupCurrent writes to both
        // when the coroutine finishes.
        setupDefault()

        frameTry = UIProgressAndMessage(context)
        linLay.addView(frameTry, LPR.create(RealSizes.d135).get())

        return linLay
    }


    /**
     * OK events complete and close the dialog. Error events are split on the HTTP code and the
     * presence of candidate companies.
     */
    override fun handle(id: Int, data: Any?) {
        super.handle(id, data)
        if (RequestGuarantor.hasOKEvent(id)) {
            onComplete?.invoke()
            hide()
        }else if (RequestGuarantor.hasErrorEvent(id)) {
            val result = RequestGuarantor.getDataFromResponceParam(data) as DataResultDynamic
            // Collects the member_id entries from the "data" array of the response.
            val companies = result.getItemsArray("member_id", null, false, "data", "{index}")
            // 404 with candidate companies: let the user pick one and retry
            if (result.code_raw == 404 && companies.size > 0) {
                setInputMode()
                companies.map {
                    // Each option shows the company name and, on a second line, its member_id in
                    // an accent colour. Picking one writes that member_id into the ID field and
                    // sends again.
                    CharsStyler.create().append(it.getString("", "name")).append("\n").append(it.getString("", "member_id"), 0xFF9266E4.toInt()).get()}.showSelector(context, getStr("select_company")){index -> editorGarant.setText(companies[index].getString("", "member_id")); requestGuarant()}
            }else {

                // Any other error, including a 404 without companies, goes to the retry layout.
                setTry(data)
            }
        }
    }

    /**
     * Public entry point that restores the input layout.
     */
    fun setInputMode(){
        setInfo()

    }

    /**
     * Fills the ID field from outside and sends right away, going through the same country check
     * as a manual send.
     */
    fun setData(code: String){
        editorGarant.setText(code)
        requestGuarant()
    }
}
