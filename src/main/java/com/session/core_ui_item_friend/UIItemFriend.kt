/*
 * Renders a person card (friend, device contact or chat user) entirely on a canvas, with no child
 * views, for use in a recycled grid. setData reads a dynamic data item and derives everything the
 * card needs: ids, online state, text layouts, the info rows, and which action buttons are
 * enabled. onMeasure turns that state into a height, and draw paints the photo, the name, the
 * buttons, the mutual-friends strip, the rows and the bottom text. The touch listener stores the
 * pressed zone in whatClicked before the click handler reads it to open a screen or call the
 * social API. The mutual-friend avatars are refreshed through handle when MutualFriendHelper
 * reports a change that includes this card's userId.
 */
package com.session.core_ui_item_friend

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.api.requestProfile
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.Args
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.wrap
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.interfaces.DataItemNewSettings
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.ITasksHelper
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.interfaces.api
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.runUrl
import com.session.core.utils.DateFormats
import com.session.core.utils.FioHelper
import com.session.core.utils.FormatHelper
import com.session.core.utils.Tags
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.TimeUtils
import com.garraria.show
import com.garraria.image.BitmapProvider
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.modules.Helpers
import com.garraria.recycle.futureWidth
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.dynamic
import com.garraria.updater.string

@SuppressLint("ClickableViewAccessibility")
class UIItemFriend(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context), IKeyboardCloserExcludeView,
    BitmapProvider, EventsUtils.EventHandler {

    /**
     * Assigned only in setData, like icons, so measuring or drawing before the first setData
     * throws on the uninitialised lateinit.
     */
    private lateinit var slText: StaticLayoutWrapper
    /**
     * Date overlay at the photo's bottom-right corner; null when the item has no image date.
     */
    private var slImageText: StaticLayoutWrapper? = null
    /**
     * Holds the phone for contacts, or else a relative date. Whether it is null picks
     * bottomTextHBig or bottomTextHSmall as the bottom strip height in onMeasure, draw and the
     * touch listener alike.
     */
    private var slBottomText: StaticLayoutWrapper? = null
    /**
     * For contacts this comes from connected_user and may be null; a null id disables chat, mutual
     * friends and the friend-request calls' target.
     */
    private var userId: Int? = null
    /**
     * Tri-state: null means unknown, and then neither accept nor cancel is offered.
     */
    private var isFriend: Boolean? = null
    private var isFriendRequest: Boolean? = null
    private var chat: Boolean = false
    /**
     * Decides whether the accept button accepts an incoming request or sends a new outgoing one.
     */
    internal var isFriendIncomingRequest: Boolean = false
    /**
     * The enabled buttons in mapButtons order, capped at three; these are laid out and drawn in
     * the button strip.
     */
    private lateinit var icons: List<ViewIcon>
    private var contactId: Int? = null
    private var accountId: Int? = null
    private var photo: String? = null
    private var name: String? = null
    private var surname: String? = null
    private var phone: String? = null
    private var isContact = false
    /**
     * Null hides the online indicator entirely, as happens for contacts without a connected user.
     */
    private var isOnline: Boolean? = null

    /**
     * Visible subset of the three rows below, rebuilt on every setData in rank, rating, city
     * order.
     */
    private val elements = arrayListOf<FriendInfoItem>()
    private val rankRow = FriendInfoItem(this, rowHeight)
    private val ratingRow = FriendInfoItem(this, rowHeight)
    private val flagCityRow = FriendInfoItem(this, rowHeight)

    // 👤 Аватары друзей (нижняя полоса)
    private val drawerMutualFriends = MutualFriendsAvatars(this)

    /**
     * Supplies the square photo drawn at the top and returned by findBitmap.
     */
    private val photoGetter = BitmapPaintGetter(this).setAnimation()
    private val bitmapOnline = BitmapPaintGetter(this).setResource("ic_friends_online_svg", 2f)
    private val bitmapOffline = BitmapPaintGetter(this).setResource("ic_friends_offline_svg", 2f)
    private val bitmapKicksback = BitmapPaintGetter(this).setResource("kickback_violet_logo_svg", RealSizes.d10.toFloat(), Color.WHITE)
    /**
     * Acts only when TAG_MLM_MENU is set and an ITasksHelper is registered; when both ids are
     * present the contact id wins.
     */
    internal fun call(context: Context, contactId: Int? = null, accountId: Int? = null) {
        val tasksHelper = Helpers.get(ITasksHelper::class.java)
        if (Tags.TAG_MLM_MENU.get()) {
            if (tasksHelper != null && (contactId != null || accountId != null)) {
                when {
                    contactId != null -> tasksHelper.openCallToContact(context, contactId)
                    accountId != null -> tasksHelper.openCallToAccount(context, accountId)
                }
            }
        }
    }
    /**
     * Uses the same conditions as call, so the call button is enabled exactly when tapping it
     * would do something.
     */
    private fun canCall(contactId: Int? = null, accountId: Int? = null): Boolean {
        val tasksHelper = Helpers.get(ITasksHelper::class.java)
        return Tags.TAG_MLM_MENU.get() && tasksHelper != null && (contactId != null || accountId != null)
    }
    /**
     * Fills the avatar strip from MutualFriendHelper when mutual friends apply, and otherwise sets
     * it to null so stale avatars from a recycled card are cleared.
     */
    private fun getFriend() {
        val currentUserId = userId
        val friends =
            if (currentUserId != null && haveMutualFriends) {
                MutualFriendHelper.getFriends(currentUserId)
            } else {
                null
            }
        drawerMutualFriends.data = friends
    }

    /**
     * True only in the client app for another user with a known id; onMeasure, draw and touch all
     * test it so they agree on whether the strip takes space.
     */
    private val haveMutualFriends: Boolean
        get() = userId != null && AppType.getCurrent().isClient && !isMyUser()

    /**
     * Compares with the cached profile id, so it is false while no profile is cached.
     */
    private fun isMyUser() = userId != null && userId == requestProfile.getCacheData()?.id

    /**
     * The !! makes construction fail when no ICountersHelper is registered.
     */
    private val drawableCounter = Helpers.get(ICountersHelper::class.java)!!.createDrawableCounterItemNew(
        this, DataItemNewSettings(true)
    )

    /**
     * Asks the hosting list to reload; called after each friend-request API call finishes.
     */
    internal fun updateData() {
        updateRequestRecycle()
    }

    /**
     * Written by the touch listener on every touch event and read later by the click handler, so a
     * click always acts on the zone of the last touch.
     */
    private var whatClicked: NonInstantiableHolder? = null

    /**
     * A linked map so iteration order (call, chat, cancel, accept, reject) fixes both the drawing
     * order and which three buttons survive the cap in setData.
     */
    private lateinit var mapButtons: Map<String, ViewIcon>

    init {
        // Required because every pixel of the card is painted in draw.
        setWillNotDraw(false)
        setClipToOutlineSafe(true)
        background = DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst)
        click {
            when (whatClicked) {
                is LoadingState -> {
                    // The top area opens the user profile when userId is known, else the contact
                    // profile, and does nothing when both are null.
                    val url = (userId?.let { "/user/$it" }) ?: (contactId?.let { "/profile/contact/$it" })
                    url?.let { runUrl(it) }
                }
                is EmptyState -> runUrl("/friends/mutual/${userId}")
                is ResourceState -> {
                    // The resource string is the mapButtons key of the touched button, so each
                    // branch matches one key.
                    when ((whatClicked as ResourceState).resource) {
                        "ic_friends_call_svg" -> call(context, contactId, accountId)
                        "ic_friends_chat_svg" -> userId?.let { runUrl("/sim/user/$it") }
                        "ic_friends_cancel_svg" ->
                            DialogMessage.showAreUSureDialog(context,
                                getStr("user_profile_reject_request"),
                                FioHelper.getFio(data.getString(null, "name"), data.getString(null, "surname"))) {
                                // Clears is_friend_request in the item data, so a later setData
                                // offers accept instead of cancel.
                                showProgress(api.socialApi.deleteRequest, Args(userId)) {
                                    data.setBoolean(false,"is_friend_request")
                                    updateCell()
                                    updateData()
                                    getStr("done").show()
                                }
                            }
                        "ic_friends_accept_svg" ->
                            if (isFriendIncomingRequest) {
                                // An incoming request only needs the list reloaded; the item data
                                // is not changed locally.
                                showProgress(api.socialApi.acceptRequest, Args(userId)) {
                                    updateData()
                                }
                            } else {
                                // Sends a new request with the two extra arguments left null and
                                // marks the item as requested, so cancel replaces accept on the
                                // next setData.
                                showProgress(api.socialApi.sendAddRequest, Args(userId, null, null)) {
                                    data.setBoolean(true,"is_friend_request")
                                    updateCell()
                                    updateData()
                                    getStr("request_sent").show()
                                }
                            }
                        "ic_friends_reject_svg" -> showProgress(api.socialApi.rejectRequest, Args(userId)) {
                            updateData()
                        }
                    }
                }
            }
        }

        // Splits the card into horizontal bands measured up from the bottom: bottom text, then
        // buttons (buttonsH if any icons), then the mutual-friends strip, and the rest above.
        // Example: height 400, botHeight 20, drawer 40, buttons 35 gives y<305 as the top area,
        // 305<y<365 as the mutual-friends strip, and anything else goes to the button lookup.
        // Without mutual friends the middle band is empty. A point matching no enabled button rect
        // leaves whatClicked null, so the click does nothing.
        setOnTouchListener { view, event ->
            val x = event.x.toInt()
            val y = event.y.toInt()

            val botHeight = (if (slBottomText != null) bottomTextHBig else bottomTextHSmall)
            whatClicked = when {
                y < height - botHeight - (if (haveMutualFriends) drawerMutualFriends.height else 0) - (if (icons.isNotEmpty()) buttonsH else 0) -> LoadingState
                y > height - botHeight - (if (haveMutualFriends) drawerMutualFriends.height else 0) - (if (icons.isNotEmpty()) buttonsH else 0) && y < height - botHeight - (if (icons.isNotEmpty()) buttonsH else 0) -> EmptyState
                else -> mapButtons.values.firstOrNull { it.enabled && it.rect.contains(x, y) }?.let { ResourceState(it.name) }
            }
            // Returning false leaves the event unconsumed so the regular click listener still
            // fires.
            return@setOnTouchListener false
        }
        // Built in init, so it exists before setData enables buttons or any touch reads their
        // rects.
        mapButtons = linkedMapOf(
            "ic_friends_call_svg" to ViewIcon("ic_friends_call_svg", this),
            "ic_friends_chat_svg" to ViewIcon("ic_friends_chat_svg", this),
            "ic_friends_cancel_svg" to ViewIcon("ic_friends_cancel_svg", this),
            "ic_friends_accept_svg" to ViewIcon("ic_friends_accept_svg", this),
            "ic_friends_reject_svg" to ViewIcon("ic_friends_reject_svg", this),
        )
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The width doubles as the photo side, matching the square area that onMeasure reserves at
        // the top.
        val w = measuredWidth
        val h = height

        val botHeight = (if (slBottomText != null) bottomTextHBig else bottomTextHSmall)
        val hDrawer = if (haveMutualFriends) drawerMutualFriends.height else 0

        val buttonHeight = if (icons.isNotEmpty()) buttonsH else 0

        photoGetter.bitmap?.let { bmp ->
            val rectDest = Paints.Rect.apply { set(0, 0, w, w) }
            ImageDrawer2.DrawImage(canvas, bmp, rectDest, true, true, photoGetter.getAnimationAlpha(), false)
        }

        val offset = RealSizes.d5
        // The counter sits at the top-left corner, inset by d5 on both axes.
        drawableCounter.drawAndRead(canvas, offset, offset)

        canvas.save()
        // Centres the name layout vertically in a d45 band just below the photo, shifted right by
        // f5.
        canvas.translate(
            RealSizes.f5,
            w + (RealSizes.d45 - slText.height) / 2f
        )
        slText.draw(canvas)
        canvas.restore()


        if (isOnline != null) {
            // The kicksbacks app draws a filled oval, coloured one way when online and another
            // otherwise, with the logo inset by d8 inside it; other apps draw an online or offline
            // bitmap instead.
            if (AppType.getCurrent().isKicksbacksApp()) {
                val r = Paints.Rect
                val size = RealSizes.d26
                val objectPadding = RealSizes.d4
                // Spans from (w-d26, d4) to (w-d4, d26), a square of side d22 at the top-right.
                r.set(w - size, objectPadding, w - objectPadding, size)
                val p = Paints.FillPaint
                p.color = if (isOnline == true) -0x9ec402 else -0x666667
                val rF = Paints.RectF;
                rF.set(r)
                canvas.drawOval(rF, p)

                bitmapKicksback.bitmap?.let { bmp ->
                    val padding = RealSizes.d8
                    r.inset(padding, padding)
                    ImageDrawer2.DrawImage(canvas, bmp, r, false)
                }
            }else{
                val bmp = if (isOnline == true) bitmapOnline.bitmap else bitmapOffline.bitmap
                if (bmp != null) {
                    val rectDest = Paints.Rect
                    val objectSize = RealSizes.d34
                    val objectPadding = RealSizes.d4
                    // Spans from (w-d34, d4) to (w-d4, d34), a square of side d30.
                    rectDest.set(w - objectSize, objectPadding, w - objectPadding, objectSize)
                    ImageDrawer2.DrawImage(canvas, bmp, rectDest, false)
                }
            }
        }

        // Spreads the icons evenly across the width, using a side gap of d5 only when a third of
        // (w-d10) exceeds the icon size. Example, taking each RealSizes.dN as N pixels: w=300 with
        // 3 icons gives gap 5, stepX 96 and startX 40, so icons sit at x=40, 136 and 232, each 25
        // wide.
        if (icons.isNotEmpty()) {
            val size = RealSizes.d25
            val gap = if ((w - RealSizes.d10) / 3 > size) offset else 0
            val strokeOffset = (buttonsH - size) / 2
            val stepX = (w-gap * 2) / icons.size
            val y = h - botHeight - buttonHeight
            var startX = gap + (stepX - size) / 2
            icons.forEach { item ->
                item.rect.set(startX, y + strokeOffset, startX + size, y + strokeOffset + size)
                item.getter.bitmap?.let { bmp ->
                    ImageDrawer2.DrawImage(canvas, bmp, item.rect, false)
                }
                // After drawing, each rect is grown by strokeOffset on every side, so the hit area
                // read by the touch listener spans the whole buttonsH strip height.
                item.rect.set(
                    item.rect.left - strokeOffset,
                    item.rect.top - strokeOffset,
                    item.rect.right + strokeOffset,
                    item.rect.bottom + strokeOffset
                )
                startX += stepX
            }
        }

        if (hDrawer > 0) {
            // The avatar strip sits directly above the button strip, matching the band the touch
            // listener maps to the mutual-friends list.
            drawerMutualFriends.draw(canvas, h - botHeight - buttonHeight - hDrawer, measuredWidth)
        }

        // Rows start below the photo and name band; the added term shifts them by half of any
        // difference between the actual and the measured height.
        var y = measuredWidth.toFloat() + textH + (h - measuredHeight) / 2
        var maxWidth = 0
        // The first pass finds the widest row content and the second draws every row with that
        // common width, so the rows line up.
        elements.forEach { item ->
            item.preCalculate(w)
            maxWidth = maxWidth.coerceAtLeast(item.contentWidth)
        }
        elements.forEach { item ->
            item.maxContentWidth = maxWidth
            item.draw(canvas, y, w)
            y += (item.height + rowVerticalMargin)
        }

        // Draws a black copy offset by 2 px as a shadow, then the white text on top; the paint
        // colour is set back to white each time, so the shared layout keeps its normal colour.
        slImageText?.apply {
            var offsetX = measuredWidth - padHImageText
            var offsetY = measuredWidth - padVImageText - height
            staticLayout?.paint?.color = Color.BLACK
            draw(canvas, offsetX + 2, offsetY + 2)
            staticLayout?.paint?.color = Color.WHITE
            draw(canvas, offsetX, offsetY)
        }
        slBottomText?.apply {
            // Drawn in the last bottomTextHBig band, about the horizontal centre.
            draw(canvas, w/2, h-bottomTextHBig, bottomTextHBig)
        }

        // Drawn last so the rounded-corner overlay covers everything beneath it.
        AppConstKt.drawGridRound(canvas, this)
    }

    override fun findBitmap(): Bitmap? = photoGetter.bitmap

    val dataFriends: DataMutualFriends?
        get() = drawerMutualFriends.data

    fun getUserId() = userId

    /**
     * obj is expected to be a list of changed ids; a null userId is matched as 0, and a non-list
     * obj counts as no change.
     */
    override fun handle(what: Int, obj: Any?) {
        when (what) {
            MutualFriendHelper.eventChanged -> {
                val changed = (obj as? List<Any?>)?.contains(userId ?: 0)?:false
                if (changed) {
                    getFriend()
                    invalidate()
                }
            }
            else -> Unit
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration happens only when this card shows mutual friends; bind on attach is paired
        // with unbind on detach.
        if (haveMutualFriends) MutualFriendHelper.registerQueue(this)
        bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unbind(this)
    }

    /**
     * Height = width for the square photo + textH + every row with its margin + avatar strip +
     * button strip + bottom strip. Example, taking each RealSizes.dN as N pixels: width 300, one
     * row (20+5), no strip, buttons 35, bottom 5 gives 300+43+25+35+5 = 408.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureW = getMeasureSize(widthMeasureSpec)
        val botHeight = (if (slBottomText != null) bottomTextHBig else bottomTextHSmall)
        val baseHeight = measureW
        // Called before drawerMutualFriends.height is read, so the strip height follows the
        // current width.
        drawerMutualFriends.calculateHeight(baseHeight)
        val hDrawer = if (haveMutualFriends) drawerMutualFriends.height else 0
        val hButtons = if (icons.isNotEmpty()) buttonsH else 0
        val hElements = if (elements.isNotEmpty()) (elements.size) * rowHeight + (elements.size) * rowVerticalMargin else 0
        val measuredHeight = measureW + textH + hElements + hDrawer + hButtons + botHeight
        super.onMeasure(widthMeasureSpec, getMeasureSpec(measuredHeight))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Uses the width expected from the list, since the layouts are built before this view is
        // measured.
        val measureW = futureWidth
        val idInDevice = data.string("id_in_device")
        isContact = idInDevice != null
        phone = (data.getString(null, "phone")?.notEmpty() ?: data.getString(null, "phone_number")?.notEmpty())
        val connectedUser = data.dynamic("connected_user")
        // Contacts without a connected user get null. Otherwise a last_login_date within 5 minutes
        // decides: 3 minutes ago gives true, 6 minutes ago gives false, and the is_online flags
        // are consulted only when that date is absent.
        isOnline = if (isContact && connectedUser == null) null else {
            data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "last_login_date")?.let {
                date -> TimeUtils.getNow().time - date.time < 5 * TimeUtils.minuteInMilliseconds
            } ?: data.getBoolean(null, "is_online")?: connectedUser?.getBoolean(null, "is_online")
        }
        // The meaning of the ids swaps for contacts: the item id is the contact id and the user id
        // comes from connected_user; for users, the item id is the user id and contact_id is
        // separate.
        userId = if (isContact) connectedUser?.getInteger(null, "id") else data.getInteger(null, "id")
        contactId = if (isContact) data.getInteger(null, "id") else data.getInteger(null, "contact_id")
        accountId = data.getInteger(null, "account_id")
        photo = data.getString(null, "photo")
            ?: data.getString(null, "photo_file_name")
                    ?: connectedUser?.getString(null, "photo")
        photo = photo?.notEmpty()?.createImageUrl(ImageQualitySettings.THREE_TILES_1x1_PRESET)
        // Falls back from fio, to the connected user's name, to the item's name, and finally, for
        // contacts only, to the phone number.
        name = data.getString(null, "fio")?.notEmpty() ?: connectedUser?.getString(null, "name")?.notEmpty() ?: data.getString(null, "name")?.notEmpty() ?: if (isContact) phone else null
        surname = connectedUser?.getString(null, "surname")?.notEmpty() ?: data.getString(null, "surname")?.notEmpty()
        // The friend card subtype forces isFriend to true, whatever the data says.
        isFriend = if (data.subtype == coreUiItemFriend.subtypeCardFriend) true else data.getBoolean(null, "is_friend") ?:
        connectedUser?.getBoolean(null, "is_friend")
        isFriendRequest = data.getBoolean(null, "is_friend_request")?: connectedUser?.getBoolean(null, "is_friend_request")
        isFriendIncomingRequest = data.getBoolean(null, "is_incoming_request") == true
        // Chat needs a user id; privacy.chat is preferred over chat, the item over connected_user,
        // and the default is false.
        chat =
            if (userId != null) (data.getBoolean(null, "privacy","chat")?: (data.getBoolean(null, "chat") ?: (connectedUser?.getBoolean(null, "privacy","chat") ?: (connectedUser?.getBoolean(null, "chat") ?: false))))
        else false

        val fioText = FioHelper.getFio(name, surname)
        slText = ImageDrawer2.trimChars(fioText,
            Layout.Alignment.ALIGN_CENTER, 2, Paints.GetPaint("OpenSans-Regular.ttf", 14, Color.BLACK),
            measureW - padText - padText
        ).wrap()

        // Shadows the field so only contacts show the phone as bottom text.
        val phone = if (isContact) phone else null
        val date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")?.let { DateFormats.getRelativeDate(it) } ?:
        data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "order_date")?.let { DateFormats.getRelativeDate(it) }
        // Tries date_image, then created_date, as relative dates; if neither parses, the raw
        // date_image string is shown as is.
        val dateImage = (data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_image")
            ?: data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "created_date"))?.let { DateFormats.getRelativeDate(it) }?:
        data.string("date_image")
        slImageText = dateImage?.let {
            Paints.GetSL(it, measureW - padHImageText - padHImageText, Layout.Alignment.ALIGN_OPPOSITE, "OpenSans-Regular.ttf", 13, Color.WHITE).wrap()
        }
        // The phone (11 pt) takes priority over the relative date (10 pt); with neither, the small
        // bottom strip is used.
        slBottomText = phone?.let {
            val bottomFont = "OpenSans-Regular.ttf"
            ImageDrawer2.trimChars(it,
                Layout.Alignment.ALIGN_CENTER, 1, Paints.GetPaint(bottomFont, 11, 0xFF999999.toInt()),
                measureW - padText - padText).wrap()
        }?:
        date?.let {
            val bottomFont = "OpenSans-Regular.ttf"
            ImageDrawer2.trimChars(it,
                Layout.Alignment.ALIGN_CENTER, 1, Paints.GetPaint(bottomFont, 10, 0xFF9266E4.toInt()),
                measureW - padText - padText).wrap()
        }

        val isClient = AppType.getCurrent().isClient

        // The no_icons flag disables everything, and chat items offer only chat. Incoming requests
        // offer only accept and reject, and only in the client app. Otherwise call follows
        // canCall, chat follows chat, accept shows when the person is known not to be a friend and
        // has no request, and cancel shows when a request is pending.
        if (data.getBoolean(false, "no_icons")) {
            mapButtons.forEach { (_, button) -> button.enabled = false }
        } else if (data.getBoolean(false,"is_chat_item")) {
            mapButtons.forEach { (icon, button) -> button.enabled = icon == "ic_friends_chat_svg" && data.getBoolean(false,"chat") }
        } else {
            if (isFriendIncomingRequest) {
                mapButtons["ic_friends_call_svg"]?.enabled = false
                mapButtons["ic_friends_chat_svg"]?.enabled = false
                mapButtons["ic_friends_accept_svg"]?.enabled = isClient
                mapButtons["ic_friends_cancel_svg"]?.enabled = false
                mapButtons["ic_friends_reject_svg"]?.enabled = isClient
            } else {
                val isFriendChecks = isFriend != null && isFriendRequest != null
                mapButtons["ic_friends_call_svg"]?.enabled = canCall(contactId, accountId)
                mapButtons["ic_friends_chat_svg"]?.enabled = chat
                mapButtons["ic_friends_accept_svg"]?.enabled = isClient && isFriendChecks && isFriend == false && isFriendRequest == false
                mapButtons["ic_friends_cancel_svg"]?.enabled = isClient && isFriendChecks && isFriend == false && isFriendRequest == true
                mapButtons["ic_friends_reject_svg"]?.enabled = false
            }
        }
        // Keeps the first three enabled buttons in map order. Example: with call, chat and accept
        // all enabled, all three are kept; an incoming request in the client yields only accept
        // and reject.
        icons = mutableListOf<ViewIcon>().apply {
            var index = 0
            mapButtons.values.forEach { item ->
                if (item.enabled) {
                    if (index++ < 3) add(item)
                }
            }
        }

        // Each row's setData decides its visibility, and only visible rows are added, in a fixed
        // order.
        elements.clear()
        rankRow.setData(
            data.getString(null, "rating_sessia", "rank", "icon"),
            data.getString(null, "rating_sessia", "rank", "name"),
            true
        )
        ratingRow.setData(
            "rating_ic_star_svg",
            data.getDouble(null, "rating_sessia", "rating")?.let { FormatHelper.getPrice(it) }?: data.getString(null, "rating"),
            true
        )
        flagCityRow.setData(
            data.getString(null, "country_icon"),
            data.getString(null, "city", "name")
        )
        if (rankRow.isVisible) elements.add(rankRow)
        if (ratingRow.isVisible) elements.add(ratingRow)
        if (flagCityRow.isVisible) elements.add(flagCityRow)

        // A device contact with no photo URL looks its photo up by the device id instead.
        if (idInDevice != null && photo == null) {
            photoGetter.setContactId(idInDevice, name, surname)
        } else {
            photoGetter.setUserPhoto(photo, name, surname)
        }

        // Runs after userId is refreshed, so the avatar strip matches the new person.
        getFriend()
        invalidate()
        // Without a counter_key the counter is reset, so a recycled card does not keep the
        // previous person's counter.
        val counterKey = data.string("counter_key")
        if(counterKey != null)drawableCounter.setData(counterKey, getUserId())
        else drawableCounter.resetData()
    }

    override fun isExcluded(): Boolean = true

    /**
     * The layout constants are shared by onMeasure, draw and the touch listener; rowHeight reuses
     * bottomTextHBig, and rowVerticalMargin reuses padText through bottomTextHSmall.
     */
    companion object {
        private val padText = RealSizes.d5
        private val textH = RealSizes.d43
        private val buttonsH = RealSizes.d35
        private val bottomTextHSmall = padText
        private val bottomTextHBig = RealSizes.d20
        private val rowHeight = bottomTextHBig
        private val rowVerticalMargin = bottomTextHSmall

        private val padHImageText = RealSizes.d8
        private val padVImageText = rowVerticalMargin
    }
}
