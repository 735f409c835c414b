/*
 * Shows a support form for opening a new ticket with a category, contact fields, a message and up
 * to three attachments, then submits it. The init block builds the submit button, the image
 * selector and the form, in that order. Each text watcher and the category picker call
 * checkButtonState, which enables submission only when the required fields are filled.
 * createTicket posts the ticket and then sends each attachment URL as a separate message on the
 * new ticket. isBackBlocked works with isBlockBack to ask before a finished but unsent form is
 * discarded.
 */
package com.session.support.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.Core
import com.session.core.Events
import com.session.core.api.requestProfile
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addLinksWatcher
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getEncoded
import com.session.core.extensions.getStr
import com.session.core.extensions.getWithStickersMediaAndLinks
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.interfaces.getParseHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHasSupportButton
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIContentFrame
import com.session.core.ui.shell.nav.requestBack
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.session.core.utils.imageselector.DataItemImageSelector
import com.session.core.utils.imageselector.ImageSelectorSettings
import com.session.core.utils.imageselector.UIImageSelector
import com.session.support.SupportHelper
import com.session.support.api.SupportApi
import com.garraria.DeviceInfo
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.ResourceStrings
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList

@SuppressLint("ResourceType")
class UIScreenSupportCreateTicket(context : Context, private val categoryIdHardcoded : Int = -1, private val messagePrefix : String?, private val messageText : String?): BaseScreen(context), IScreenOnKeyBack, IScreenHasSupportButton {
    private val imageSelector : UIImageSelector
    private lateinit var editName: UIEditor
    private lateinit var editMail: UIEditor
    private lateinit var editPhone: UIEditor
    private lateinit var editMessage: UIEditor
    private lateinit var spinner: UISpinner
    private val btCreateTicket: UIButtonMigration
    private var categoryId = categoryIdHardcoded
    /**
     * Phone, message and a category of 0 or above are always required, and the name only when
     * there is no token. Email is never checked. For example, with an empty token and a name of "
     * " the button stays disabled.
     */
    private fun checkButtonState(){
        val isNameValid = if(Core.getToken().isEmpty()) editName.text.toString().isNotBlank()
        else true
        btCreateTicket.setEnabled(
            editPhone.text.toString().isNotBlank() && editMessage.text.toString().isNotBlank() && categoryId >= 0 && isNameValid
        )
    }

    /**
     * Stays true until the ticket has been sent or the user answers the leave dialog, so the
     * warning is shown at most once per answer.
     */
    private var isBackBlocked: Boolean = true
    init {
        // The button is created before formView is built because the field watchers call
        // checkButtonState, which reads btCreateTicket.
        btCreateTicket = getUIButton().apply {
            setEnabled(false)
            setText(getStr("ui_support_create_new_ticket_button_text"))
            click { createTicket() }
        }
        val settings = ImageSelectorSettings().apply {
            maxItems = 3
            maxGrid = 3
            withVideo = true
            cellAspect = 1.0
            sideMargins = Dimens.d14
            cropType = null
            uploadToServer = true
        }
        // imageSelector must be assigned before formView is read on the next lines, because the
        // form adds it as a child view.
        imageSelector = UIImageSelector(context, settings)
        setBackgroundColor(Color.WHITE)
        getUIContentFrame().addView(formView, LPR.create().get())
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A preset category only needs its display name loaded. Without one, the picker opens at
        // once, because the spinner is the only other way to choose a category.
        if(categoryId != -1) setCategoryAsync()
        else showSpinnerDialog()
    }

    private fun hideAndBack(v: View, isFinish: Boolean) {
        isBackBlocked = false
        // isBackBlocked is cleared first, so the back event raised here passes through isBlockBack
        // without showing the dialog again.
        if(isFinish) EventsUtils.Event(Events.requestBack)
    }



    /**
     * This getter builds a new view tree and reassigns the lateinit fields each time it is read,
     * so it is read once, in init.
     */
    private val  formView: View get(){
       val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
           spinner = UISpinner(context).apply {
                setHintText(getStr("ui_support_create_new_ticket_spinner_title"))
                editor.setupTheme(UIEditor.Theme.BLACK)
               // A preset category is locked. The spinner is dimmed and gets no click handler, so
               // categoryId cannot change.
               if(categoryIdHardcoded >= 0){
                   isEnabled = false
                   alpha = 0.5f
               }
               else{
                   click { showSpinnerDialog() }
               }
            }
           addView(spinner, LPL.createMW().margins(Dimens.d28, Dimens.d16, Dimens.d20).get())
           // editName is always created, even when it is not added to the layout, so
           // checkButtonState, createTicket and the editor chain can read it without hitting an
           // uninitialized lateinit.
           editName = UIEditor(context).apply {
               setText(SupportHelper.userName)
               hintText = getStr("ui_support_create_ticket_name_hint")
               setupTheme(UIEditor.Theme.GRAYFORM)
               addTextWatcher{
                   checkButtonState()
               }
           }
           editMail = UIEditor(context).apply {
               setText(SupportHelper.userEmail)
               setSelection(length())
               hintText = getStr("email")
               setupTheme(UIEditor.Theme.GRAYFORM)
               addTextWatcher{
                   checkButtonState()
               }
           }
           editPhone = UIEditor(context).apply {
               setText(SupportHelper.userPhone)
               setSelection(length())
               inputType = InputType.TYPE_CLASS_PHONE
               hintText = ResourceStrings.getStr("phone")
               setupTheme(UIEditor.Theme.GRAYFORM)
               addTextWatcher{
                   checkButtonState()
               }
           }
           editMessage = UIEditor(context).apply {
               addLinksWatcher()
                setText(messageText ?: "")
                setSelection(length())
                hintText = ResourceStrings.getStr("message")
               setupTheme(UIEditor.Theme.GRAYFORM)
               isSingleLine = false
               gravity = Gravity.LEFT or Gravity.TOP
                addTextWatcher{
                    checkButtonState()
                }
           }
           // With a token the name field is hidden, and createTicket takes the name from
           // SupportHelper.userName instead.
           if(Core.getToken().isEmpty()) {
               addView(editName, LPL.createMW().margins(Dimens.d20, Dimens.d16, Dimens.d20).get())
           }
           addView(editMail, LPL.createMW().margins(Dimens.d20, Dimens.d16, Dimens.d20).get())
           addView(editPhone, LPL.createMW().margins(Dimens.d20, Dimens.d16, Dimens.d20, Dimens.d16).get())
           // The prefix is shown as read-only text above the editor. createTicket adds it to the
           // sent message, so the user edits only the part after it.
           messagePrefix?.let{prfx->
               addView(
                   TextView(context).apply {
                       PaintsSessia.SetBlack(this, 14)
                       setPadding(Dimens.d8, 0, Dimens.d5, Dimens.d8)
                       text = prfx.getWithStickersMediaAndLinks(this, -7182620)
                   },
                   LPL.createMW().margins(Dimens.d20, 0, Dimens.d20).get()
               )
           }
           addView(editMessage, LPL.createMW().margins(Dimens.d20, 0, Dimens.d20).get())
           addView(imageSelector, LPL.createMW().marginTop(Dimens.d10).get())
           editName.setNextEditor(editMail)
           editMail.setNextEditor(editPhone)
           editPhone.setNextEditor(editMessage)
        }
        return ScrollView(context).apply {
           addView(root)
        }
    }



    /**
     * Only a complete form (enabled button) blocks back. Choosing send unblocks and submits.
     * Choosing cancel unblocks and leaves. The return is true while the dialog is pending.
     */
    override fun isBlockBack() = if(isBackBlocked && btCreateTicket.isEnabled) {
        DialogMessage.show(context, getStr("warning"), getStr("ui_support_dialog_on_back_message"), false,
            getStr("send").toUpperCase(),
            { view -> hideAndBack(view, false); createTicket() }, getStr("cancel").toUpperCase(),
            { view -> hideAndBack(view, true) }
        )
        isBackBlocked
    }
    else false

    private fun createTicket(){
        // With a token, the stored user name wins and the editor text is used only if that name is
        // null.
        val name = if(Core.getToken().isEmpty()) editName.text.toString()
        else SupportHelper.userName ?: editName.text.toString()
        // For example, prefix "Order 12" and text "late" give "Order 12\nlate".
        val message = messagePrefix?.let{ms->"$ms\n${editMessage.text}"} ?: editMessage.text.toString()
        val args = SupportApi.ArgsCreateTicket(categoryId,
            requestProfile.getCacheData()?.member_id, name, editMail.text.toString(),
            editPhone.text.toString(), DeviceInfo.getOsReleaseVersion(), DeviceInfo.getDeviceName(),
            DeviceInfo.getAppVersionName(), message, null)
        showProgress(SupportApi.createTicket, args) { cr->
            GlobalScope.launch(Dispatchers.Main) {
                // Each uploaded attachment is sent to the new ticket as a separate message
                val urls = imageSelector.adapter.mapNotNull{(it as? DataItemImageSelector)?.url}
                if(urls.isNotEmpty()) {
                    showProgress()
                    urls.forEach { url ->
                        delay(1000)
                        val id = cr.getString("", "generated_user_id")
                        val tid = cr.getInteger(-1, "id").toInt()
                        val name = cr.getString(null, "category", "name")
                        // The ticket parameters are read from the create response on each pass, so
                        // every attachment goes to the same new ticket.
                        val isClosed = cr.getInteger(null, "status_id") == 4
                        val cat_id = cr.getInteger(null, "category", "id")
                        val ticketParams = SupportApi.TicketParams(id, tid, name, isClosed, cat_id)
                        SupportApi.sendMessage.sendAsync(*SupportApi.ArgsSendMessage(ticketParams, url)).join()
                    }
                    hideProgress()
                }
                val parseHelper = getParseHelper()
                // This sends only the editor text, without the prefix that the ticket message
                // carried.
                parseHelper.sendSupportMessage(null, editMessage.text.toString())

                // The screen is unblocked before requestBack, so isBlockBack lets it close without
                // the warning.
                isBackBlocked = false
                requestBack()
                DialogMessage.show(context, getStr("warning"), getStr("message_to_support_sent"))
            }
        }
       // These saves sit outside the response callback, so they are not conditioned on the ticket
       // response. The name is stored only for users without a token.
       if(Core.getToken().isEmpty()) {
            SupportHelper.saveUserName(editName.text.toString())
        }
        SupportHelper.saveSupportMail(editMail.text.toString())
    }
    private fun setCategoryAsync()=launch {
        val map = SupportApi.ticketCategories.getMapInline(args = *Args(Language.code())).await()
        // If the preset id is not in the map, the spinner text stays empty. categoryId keeps its
        // value, so the button can still enable.
        map?.get(categoryId)?.getString(null, "name")?.let { categoryName ->
            spinner.text = categoryName
            checkButtonState()
        }
    }
    private fun showSpinnerDialog() {
        DialogRequestList(context).apply {
            setTitle(getStr("ui_support_create_ticket_category_dialog_title"))
            // The same Args instance is used for the request and for the cache lookup on click, so
            // the clicked row is read from the data that was loaded.
            val args = Args(Language.code())
            setData(SupportApi.ticketCategories, args, Dimens.d400, true)
            // The clicked position indexes the cached "items" array. A missing item or id leaves
            // the category unchanged, but the dialog still closes.
            listView.setOnItemClick { _, position, _ ->
                SupportApi.ticketCategories.getCacheData(*args)?.getItem("id", null, "items", position)?.let {ticket->
                    ticket.getInteger(null, "id")?.let{ idInt->
                        categoryId = idInt.toInt()
                        spinner.text = ticket.getString("", "name")
                        checkButtonState()
                    }
                }
                hide()

            }
            show()
        }
    }

    /**
     * For example, category 5 with prefix p gives "/support/new/5|" followed by p encoded. With no
     * preset category the result is "/support/new" and the prefix is left out.
     */
    override fun getInAppUrl(): String = "/support/new" + if(categoryIdHardcoded != -1) "/" + categoryIdHardcoded +
            (messagePrefix?.let{"|" + it.getEncoded()}?:"") else ""

    // Loads the list (from cache when allowed) and maps its items by id
    fun Request<DataResultDynamic>.getMapInline(itemId: String = "id", arrayName: String = "items", subtype: String? = null,
                                                useCache: Boolean = true, vararg args: Any?): Deferred<HashMap<Int, DataResultDynamic.DataItemDynamic>?> =
        GlobalScope.async(Dispatchers.Main) {
            // Inside async, this refers to the coroutine scope, so the request receiver is
            // captured explicitly.
            val request = this@getMapInline
            // A cached result is mapped straight away and no request is sent.
            if(useCache && request.hasCache(*args)) {
                return@async request.getCacheData(*args)?.createMap(itemId, arrayName, subtype)
            }
            val response = request.sendAsync(*(args as Array<out Any>)).await()
            // A failed response gives null rather than an empty map, so callers can tell a failure
            // apart from an empty list.
            if(response.isOk) response.data.createMap(itemId, arrayName, subtype) else null
        }

    override fun getTitle(): CharSequence? = getStr("ui_support_create_ticket_title")

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun handle(event: Int, data: Any?) {
    }
    override fun hasSupportButton() = false
}
