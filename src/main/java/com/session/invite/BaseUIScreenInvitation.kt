/*
 * Shows an invite screen for either a registered user or an address-book contact, and lets the
 * current member record an invitation on the server and then pass it on. Construction picks the
 * data source: a user id loads the profile and shows an avatar with a single invite button.
 * Otherwise a contact is used, whether passed in or loaded from the contacts list or the profile,
 * and it is matched against the device contacts provider on an IO thread. The matched contact's
 * data rows decide which messenger icons appear beside the QR, SMS and generic share icons, and
 * these icons are split across two rows. Each icon click records an invite, builds a dynamic link
 * and hands the resulting text to that icon's action.
 */
package com.session.invite

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.provider.ContactsContract
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.api.requestProfile
import com.session.core.components.setRequest
import com.session.core.data.DataResultContacts
import com.session.core.dialog.DialogBuilderStyle
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.displayHeight
import com.session.core.extensions.hideProgress
import com.session.core.extensions.invisible
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.showProgress
import com.session.core.extensions.str
import com.session.core.interfaces.IFirebaseHelper
import com.session.core.interfaces.IZxingHelper
import com.session.core.interfaces.api
import com.session.core.ui.ImageLayout1x1
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UICircleImage
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenNoResizeWithKeyboard
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.utils.BitmapHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.FioHelper
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.garraria.AppHolder
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.string
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashSet
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * Either userId or the contact path drives the screen; contactId and userId are both passed to the
 * invite request, so either may be null.
 */
@SuppressLint("ResourceType", "ViewConstructor", "SetTextI18n")
@Keep
open class BaseUIScreenInvitation(context: Context, private val contactId: Int?, private val userId: Int?, private var contact: DataResultContacts.DataContact? = null) :
    BaseScreen(context), IScreenNoResizeWithKeyboard {

    override fun getTitle(): CharSequence = "invite_user_title".str

    /**
     * The illustration and the user avatar are given the same layout slot; setupUser hides the
     * illustration and moves the avatar when a user profile arrives.
     */
    private val image = ResourceImageLayout(context).apply { setResource("baba_call_me_webp", false) }
    private val imageUser = UICircleImage(context)
    private val textSelect = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 19, Color.BLACK)
        text = "invite_select_invitation_way".str
        gravity = Gravity.CENTER
    }
    private val linear1 = LinearLayout(context)
    private val linear2 = LinearLayout(context)
    private val textInfo = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 14, -0x666667)
        text = (if (AppType.current.isKicksbacksApp) "invite_select_invitation_way_sub" else "invite_select_invitation_way_sessia_sub").str
        gravity = Gravity.CENTER
    }
    /**
     * Labels of the sharing icons already added; addSharingIcon checks it so that several matching
     * data rows for one messenger still yield a single icon.
     */
    private val setOfNames = HashSet<String>()

    /**
     * A contact id takes precedence over a user id when both are set.
     */
    override fun getInAppUrl(): String {
        contactId?.let { return "/invite/contact/$it" }
        return "/invite/user/$userId"
    }

    init {
        setBackgroundColor(Color.WHITE)

        // A vertical gap of one twenty-second of the display height, clamped between d16 and d70;
        // a ratio below d16 is raised to d16 and one above d70 is cut to d70.
        val viewHeight = min(RealSizes.d70, max(displayHeight / 22, RealSizes.d16))
        addView(textInfo, LPR.createMW().margins(RealSizes.d16, viewHeight, RealSizes.d16, viewHeight).bottom().get())
        // Views are stacked bottom-up: the info text is pinned to the bottom and each later view
        // is placed above the one added before it.
        addView(linear2, LPR.createWrap().centerH().above(textInfo).get())
        addView(linear1, LPR.createWrap().centerH().above(linear2).get())
        addView(textSelect, LPR.createMW().margins(RealSizes.d30, viewHeight, RealSizes.d30, viewHeight).above(linear1).get())
        addView(imageUser, LPR.create(RealSizes.d230, LPL.MATCH.toInt()).centerH().above(textSelect).margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        addView(image, LPR.create(RealSizes.d230, LPL.MATCH.toInt()).centerH().above(textSelect).margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get())

        // With a user id only the profile view and invite button are built; the sharing icons come
        // only from the contact branches below.
        if (userId != null) {
            setRequest(api.userApi.profile, Args(userId)) {
                setupUser(it)
            }.setShowCacheUntilProgress(true)
        } else if (contact == null) {
            if (contactId != null) {
                // The contact is looked up by contactId in the contacts list result and stored, so
                // sharing clicks can read it later; if it is not found, nothing is shown.
                setRequest(api.contactsApi.requestContacts, Request.Args(false)) { result ->
                    contact = result.getContact(contactId)
                    contact?.let(::onSetContact)
                }.setNeedFirstRequest(false)
            } else {
                // This branch runs only when userId is null, and it builds a contact from the
                // profile's contact id, name, surname and first phone number.
                setRequest(api.userApi.profile, Request.Args(userId)) {
                    val result = DataResultContacts.DataContact().apply {
                        id = it.getInteger(0, "contact_id")
                        name = it.getString(null, "name")
                        surname = it.getString(null, "surname")
                        phone = it.getString(null, "user_phones", 0, "phone_number")
                    }

                    onSetContact(result)

                    // The field is assigned after onSetContact starts, but sharing clicks read it
                    // only later, when the user taps an icon.
                    contact = result
                }.setNeedFirstRequest(false)
            }
        } else onSetContact(contact!!)
    }

    /**
     * Rebuilds the layout top-down for a known user: the avatar sits at the top, the full name
     * below it, and the info text below that. Its bottom margin is at least d50 plus the button
     * height, so the invite button added at the end does not cover it.
     */
    private fun setupUser(result: DataResultDynamic) {
        image.invisible()
        val viewHeight = min(RealSizes.d70, max(displayHeight / 22, RealSizes.d16))
        imageUser.layoutParams = LPR.create(RealSizes.d110, RealSizes.d110).centerH().margins(RealSizes.d16, viewHeight, RealSizes.d16).get()
        textSelect.layoutParams = LPR.createMW().margins(RealSizes.d16, viewHeight, RealSizes.d16, viewHeight).below(imageUser).get()
        BitmapHelper.Load(imageUser, result.getString(null, "name"), result.getString(null, "surname"), result.getString(null, "photo"))
        PaintsSessia.SetBlack(textSelect, 18)
        textSelect.setText(FioHelper.getFio(result.getString(null, "name"), result.getString(null, "surname")))
        textInfo.layoutParams = LPR.create().margins(RealSizes.d30, viewHeight, RealSizes.d30, max(viewHeight, RealSizes.d50 + AppConst.HeightButton)).below(textSelect).get()
        addInviteButton()
    }

    /**
     * Runs the contacts provider queries on the IO dispatcher inside the screen's coroutine scope,
     * with progress shown around them, then builds the sharing icons on the calling context.
     */
    private fun onSetContact(result: DataResultContacts.DataContact) {
        launch {
            showProgress()

            val set = withContext(Dispatchers.IO) { retrieveRawContactsInfo(result) }

            hideProgress()
            setupRawContactsInfo(result, set)
        }
    }

    /**
     * Clicks do nothing until a cached profile supplies the member id; on success the server's
     * message is shown, falling back to the localized invite_sent text.
     */
    private fun addInviteButton() {
        getUIButton().also {
            it.setText("invite_user_title".str)

            it.click {
                val memberId = requestProfile.cacheData?.member_id ?: return@click

                api.inviteApi.invite.showProgress(api.inviteApi.argsInvite(userId, contactId, memberId, null, null)) {
                    DialogMessage.show(context, "warning".str, it.getString("invite_sent".str, "message"))
                }
            }
        }
    }

    /**
     * Adds one icon to the first row unless its label was already used. On click it records the
     * invite on the server, then asks the Firebase helper for a dynamic invite link for the member
     * id, and finally calls action with the current contact and the text to send.
     */
    private fun addSharingIcon(image: String,
                               name: String,
                               padding: Int = 0,
                               onlyLink: Boolean = false,
                               action: (contact: DataResultContacts.DataContact, text: String) -> Unit) {
        if (setOfNames.contains(name)) return
        setOfNames.add(name)

        linear1.addView(SharingIcon(context).apply {
            setBackgroundSafe(DrawableUtils.Ripple(0, 0x444F47D7, 0))
            this.image.setPadding(padding, padding, padding, padding)
            this.image.setResource(image, false)
            text.text = name

            click {
                val memberId = requestProfile.cacheData?.member_id ?: return@click
                // The contact is read at click time, so icons tapped before the contact is known
                // do nothing.
                val currentContact = contact ?: return@click

                api.inviteApi.invite.showProgress(api.inviteApi.argsInvite(userId, contactId, memberId, null, null)) { inviteData ->
                    this@BaseUIScreenInvitation.launch {
                        showProgress()
                        val helper = Helpers.get(IFirebaseHelper::class.java)
                        val link = helper?.createDynamicInviteLink(memberId)
                        hideProgress()

                        // A missing helper or a null link ends the click silently once progress is
                        // hidden.
                        link ?: return@launch

                        // QR icons pass onlyLink and get the bare link. Other icons use the
                        // server's text_to_send, or if that is null the localized template with
                        // %link% and %member_id% substituted.
                        val text = if (onlyLink) link.toString() else inviteData.string("text_to_send")
                            ?: "contacts_invite_user_share_text".str.replace("%link%", link.toString()).replace("%member_id%", memberId)

                        action(currentContact, text)
                    }
                }
            }
        }, LPL.create(LPL.WRAP.toInt(), LPL.WRAP.toInt()).get())
    }

    /**
     * Finds the device contact that matches the given contact and returns every Data row of it,
     * each copied column by column into a DataResultDynamic. Any exception is printed and whatever
     * was collected so far is returned, so callers may get an empty set.
     */
    private fun retrieveRawContactsInfo(result: DataResultContacts.DataContact): HashSet<DataResultDynamic> {
        val set = HashSet<DataResultDynamic>()

        runCatching {
            val columns = arrayOf("_id", "lookup", "raw_contact_id", "contact_id", "data1")
            val contentResolver = AppHolder.get().contentResolver
            var lookupUUID: String? = null
            var cursor: Cursor? = null

            val id_in_device = result.id_in_device
            if (id_in_device != null) {
                // "guid:" ids are matched by the UUID of the lookup key, others by the lookup key itself
                if (id_in_device.startsWith("guid:")) {
                    // Takes the part between the colon and the first dot, so "guid:abc.12" gives
                    // "abc". Rows are then matched by the UUID of their lookup key, which requires
                    // scanning all phone rows.
                    lookupUUID = id_in_device.split(".").first().split(":").last()

                    cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)
                } else {
                    // Drops the last dot-separated segment and queries by the remaining lookup
                    // key, so "a.b.c" searches for lookup "a.b".
                    val lookup = id_in_device.split(".").toMutableList().apply { removeAt(size - 1) }.joinToString(".")
                    cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, "lookup=?", arrayOf(lookup), null)
                }
            }

            // nothing found by the device id: match by phone number instead
            var contactIdPhoneLookupCompat: String? = null
            if (cursor == null || cursor.count == 0) {
                cursor?.close()

                // In phone fallback mode, all phone rows are scanned and compared by the cleaned
                // number.
                contactIdPhoneLookupCompat = PhoneUtils.getClearPhone(result.phone)
                cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)
            }

            cursor!!.apply {
                val contactIdIndex = getColumnIndex("contact_id")
                val lookupIndex = getColumnIndex("lookup")
                val phoneIndex = getColumnIndex("data1")

                while (moveToNext()) {
                    val id = getString(contactIdIndex)

                    // Filtering applies in the guid and phone modes. A row passes if its cleaned
                    // number equals the contact's or its name-based UUID matches lookupUUID. In
                    // the plain lookup mode, where both are null, the first row is accepted.
                    if (lookupUUID != null || contactIdPhoneLookupCompat != null) {
                        val phoneMatches = contactIdPhoneLookupCompat != null &&
                            contactIdPhoneLookupCompat == PhoneUtils.getClearPhone(getString(phoneIndex) ?: "")

                        if (!phoneMatches && lookupUUID != UUID.nameUUIDFromBytes(getString(lookupIndex).toByteArray()).toString()) continue
                    }

                    val projection = arrayOf(ContactsContract.Data.CONTACT_ID + " = ?")

                    // Fetches every Data row of the matched contact id, including phones, names
                    // and rows added by messenger accounts. Columns that fail to read are printed
                    // and skipped.
                    AppHolder.get().contentResolver.query(ContactsContract.Data.CONTENT_URI, null, projection.joinToString(" AND "), arrayOf(id), null)?.also {
                        while (it.moveToNext()) set.add(DataResultDynamic().apply {
                            for (column in it.columnNames) runCatching { setString(it.getString(it.getColumnIndex(column)), column) }.onFailure(Throwable::printStackTrace)
                        })

                        it.close()
                    }

                    // Only the first matching row's contact is expanded; if no row matches, the
                    // set stays empty.
                    break
                }

                close()
            }
        }.onFailure(Throwable::printStackTrace)

        return set
    }

    // moves the icons that do not fit into the first row to the second one
    private fun setupBeautyLinears() {
        val isWideScreen = ScreenUtils.getW() >= RealSizes.d350
        val linearMaxCount = if (isWideScreen) 5 else 4
        val linearMinCount = if (isWideScreen) 4 else 3

        if (linear1.childCount > linearMaxCount) {
            val list = ArrayList<View>()
            // Always takes the child at index linearMinCount, since each removal shifts the later
            // children down.
            while (linear1.childCount > linearMinCount) list.add(linear1.getChildAt(linearMinCount).also { it.removeFromParent() })
            list.forEach(linear2::addView)
        }

        image.redraw()
    }

    /**
     * Pairs each messenger's contacts account type with the MIME type of the data row it adds; a
     * row must match both to produce an icon.
     */
    enum class Messenger(val accountType: String, val mimeType: String) {
        WHATSAPP("com.whatsapp", "vnd.android.cursor.item/vnd.com.whatsapp.profile"),
        TELEGRAM("org.telegram.messenger", "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile"),
        VIBER("com.viber.voip", "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message"),
        WECHAT("com.tencent.mm.account", "vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile")
    }

    /**
     * Icon order is QR first, then SMS if the contact has a phone, then messengers in data row
     * order, then the generic share icon; the rows are balanced last.
     */
    private fun setupRawContactsInfo(result: DataResultContacts.DataContact, rawContacts: HashSet<DataResultDynamic>) {
        addSharingIcon("invite_friends_icon_qr_svg", "invite_friends_title_qr".str, 0, true) { _, text ->
            Helpers.get(IZxingHelper::class.java)?.encodeAsBitmap(text, 200)?.also {
                val dialog = DialogMessage.show(context, "qrcode".str, null, false).deleteImageBlock()
                val qrcode = ImageLayout1x1(context)
                qrcode.Set(it, false)
                dialog.addCustomView(qrcode, DialogBuilderStyle().apply { layout.side = RealSizes.d3 })
            }
        }

        // The SMS icon depends on the contact passed here, while its action reads the phone again
        // from the contact current at click time.
        result.phone?.also {
            addSharingIcon("invite_friends_icon_sms_svg", "sms".str, onlyLink = false) { contact, text ->
                contact.phone?.also { CoreStarter.Sms(context, it, text) }
            }
        }

        rawContacts.forEach {
            // Empty-string defaults make rows that lack these columns fail every comparison below,
            // so they add no icon.
            val id = it.getString("", "_id")
            val accountType = it.getString("", "account_type")
            val mimeType = it.getString("", "mimetype")

            when {
                accountType == Messenger.WHATSAPP.accountType && mimeType == Messenger.WHATSAPP.mimeType -> {
                    addSharingIcon("invite_friends_icon_whatsapp_svg", "WhatsApp", onlyLink = false) { _, text ->
                        openWhatsApp(it.getString("", "data1"), text)
                    }
                }

                accountType == Messenger.TELEGRAM.accountType && mimeType == Messenger.TELEGRAM.mimeType -> {
                    addSharingIcon("invite_friends_icon_telegram_svg", "Telegram", padding = 0, onlyLink = false) { _, text -> openIM(accountType, id, text) }
                }
                accountType == Messenger.VIBER.accountType && mimeType == Messenger.VIBER.mimeType -> {
                    addSharingIcon("invite_friends_icon_viber_svg", "Viber", padding = 0, onlyLink = false) { _, text -> openIM(accountType, id, text) }
                }
                accountType == Messenger.WECHAT.accountType && mimeType == Messenger.WECHAT.mimeType -> {
                    addSharingIcon("invite_friends_icon_whatsapp_svg", "WeChat", padding = 0, onlyLink = false) { _, text -> openIM(accountType, id, text) }
                }
            }
        }

        addSharingIcon("invite_friends_icon_share_svg", "tab_more".str, padding = 0, onlyLink = false) { _, text -> CoreStarter.Share(context, null, text) }

        setupBeautyLinears()
    }

    /**
     * Sends plain text restricted to the messenger's package with the number as the jid extra; if
     * no activity resolves, the call returns without any feedback.
     */
    private fun openWhatsApp(number: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra("jid", number)
        intent.`package` = Messenger.WHATSAPP.accountType
        intent.resolveActivity(context.packageManager) ?: return
        context.startActivity(intent)
    }

    /**
     * Opens the contacts data row with the given _id inside the messenger's package. The text is
     * copied to the clipboard and a dialog is shown first, and only its button starts the
     * activity. If nothing resolves, no copy or dialog happens.
     */
    private fun openIM(accountType: String, id: String, text: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/$id"))
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.`package` = accountType

        intent.resolveActivity(context.packageManager) ?: return

        text.copyToClipboard()

        DialogMessage.show(context, "invite_user_title".str, "invite_dialog_message".str, false, "go_to".str.uppercase()) { context.startActivity(intent) }
    }

    /**
     * A vertical cell with the icon above a centered label of fixed width; the icon is d54 on
     * low-aspect screens and d64 otherwise.
     */
    class SharingIcon(context: Context) : LinearLayout(context) {
        val image = ResourceImageLayout(context)
        val text = TextView(context)

        init {
            orientation = VERTICAL
            Paints.SetText(text, "OpenSans-Regular.ttf", 14, Color.BLACK)
            text.gravity = Gravity.CENTER

            val size = if (AppConst.isLowAspect) RealSizes.d54 else RealSizes.d64
            addView(image, LPL.create(size, size).marginTop(RealSizes.d5).gravity(Gravity.CENTER).get())
            addView(text, LPL.create(RealSizes.d80, LPL.WRAP.toInt()).marginTop(RealSizes.d4).marginBottom(RealSizes.d5).gravity(Gravity.CENTER).get())
        }
    }
}
