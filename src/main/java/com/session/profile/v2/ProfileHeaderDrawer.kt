/*
 * Draws a profile header onto a canvas and blends every element between an expanded card and a
 * compact top bar, using the scroll factors carried in DynamicHeaderManagerDrawConst. setData
 * stores the profile data, clears the cached text layouts, works out the online flag, loads the
 * photo and picks up to two actions, then invalidates the parent. onDraw then recomputes the
 * avatar position and the alphas and draws, in order, the card, the avatar, the name block and, in
 * the client app, the buttons. Text layouts are built lazily on the first draw after setData and
 * reused until the next setData. The shared Paints rects and paints are set again just before each
 * use.
 */
package com.session.profile.v2

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.drawCenterXY
import com.session.core.extensions.getStr
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.set
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.DateFormats
import com.session.core.utils.FioHelper
import com.garraria.CharsStyler
import com.garraria.Display
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.TimeUtils
import com.garraria.updater.DataResultDynamic
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ProfileHeaderDrawer(private val parent: BaseUIScreenProfile, manager: IDynamicHeaderManager) : DrawerDynamicHeaderManager(manager) {

    /**
     * Written only by setData. It is null unless the app is the client and data was given, and it
     * never holds more than two entries.
     */
    var listOfActions: List<ProfileAction>? = null
        private set

    private var widthReal: Int = ScreenUtils.getW().toInt()
    /**
     * The content column is capped at RealSizes.d400 and at the screen width minus d20. padSide
     * then splits the leftover width so the column is centred.
     */
    private var widthUsed: Int = min(RealSizes.d400, (ScreenUtils.getW() - RealSizes.d20).toInt())

    private val padSide: Int = (widthReal - widthUsed) / 2
    private val padCardTop: Int = RealSizes.d0

    private val startImgW: Int = RealSizes.d70
    private val startImgX: Int = padSide + RealSizes.d16
    /**
     * The expanded avatar sits below the top bar of height heightTop.
     */
    private val startImgY: Int = padCardTop + BaseUIScreenProfile.heightTop + RealSizes.d16

    private val endImgW: Int = RealSizes.d36
    /**
     * This is a var because onDraw moves the compact avatar right when the shell shows a back
     * control.
     */
    private var endImgX: Int = padSide + RealSizes.d16
    /**
     * This centres the compact avatar vertically in heightTop plus the display's top padding:
     * (heightTop + topPadding - endImgW) / 2.
     */
    private val endImgY: Int = (BaseUIScreenProfile.heightTop - endImgW + Display.topPadding) / 2

    /**
     * These hold the avatar's interpolated position and size. onDraw writes them and drawUserImage
     * reads them in the same frame.
     */
    private var curImgX = 0f
    private var curImgY = 0f
    private var curImgW = 0f

    private var lastData: DataResultDynamic? = null
    private var isOnline = false

    private val pathAvatar = Path()
    private val rectImage = RectF()

    /**
     * drawUserImage uses this getter's getAnimationAlpha as the photo's draw alpha.
     */
    val bitmapUserGetter = BitmapPaintGetter(manager.header).setAnimation(250)
    private val bitmapOnline
            = BitmapPaintGetter(manager.header)
        .setResource("profile_user_online_svg", RealSizes.d20.toDouble(), null)
    /**
     * These three hold bitmaps made from the name, status and last-visit layouts, so the text can
     * be drawn scaled like an image.
     */
    private val bitmapName = BitmapPaintGetter(manager.header)
    private val bitmapStatus = BitmapPaintGetter(manager.header)
    private val bitmapLastVisit = BitmapPaintGetter(manager.header)

    /**
     * A null value means the layout is rebuilt on the next draw. setData sets all three back to
     * null.
     */
    private var slName: StaticLayoutWrapper? = null
    private var slStatus: StaticLayoutWrapper? = null
    private var slLastVisit: StaticLayoutWrapper? = null

    /**
     * Set from 300 * kAccScroll - 45. Any value of 0 or below hides the buttons and the lines
     * under the name.
     */
    private var alphaText = 0
    private var alphaTopWhite = 0
    /**
     * These rects are public and are filled only while drawing, so they stay empty until the first
     * frame.
     */
    val rectStatus = Rect()
    val rectButton1 = Rect()
    val rectButton2 = Rect()
    private val rectButtons = listOf(rectButton1, rectButton2)

    /**
     * Does nothing without actions or while alphaText is 0 or below.
     */
    private fun drawButtons(canvas: Canvas, dhmdc: DynamicHeaderManagerDrawConst) {
        val actions = listOfActions ?: return

        if (alphaText > 0) {
            if (actions.isNotEmpty()) {
                var x = RealSizes.d25
                val padding = RealSizes.d20
                // This fits two equal buttons between side margins of x, with padding between
                // them. For a width of 400, x of 25 and padding of 20, each button is (400 - 50 -
                // 20) / 2 = 165 wide.
                val width = (dhmdc.width - x * 2 - padding) / 2
                val height = RealSizes.d36
                val textLeft = width - RealSizes.d10
                // The buttons are centred in the button band above the tabs and lifted by d8 times
                // kAccScroll.
                val y = (dhmdc.bottom
                        - dhmdc.tabsHeight
                        - BaseUIScreenProfile.heightButtons
                        + (BaseUIScreenProfile.heightButtons - height) / 2
                        - RealSizes.d8 * dhmdc.kAccScroll).toInt()
                
                // The status area runs from the avatar's right edge to padSide + widthUsed, and
                // from just above the avatar down to just above the buttons.
                rectStatus.set(startImgX + startImgW + RealSizes.d16,
                    startImgY - RealSizes.d5,
                    padSide + widthUsed,
                    y - RealSizes.d5)

                // Colour and stroke are set once per call, and alpha is set per button below.
                val strokePaint = Paints.StrokePaint
                strokePaint.setColor(0xFF4DABFF.toInt())
                strokePaint.setStrokeWidth(RealSizes.f1)
                Paints.FillPaint.setColor(0xFF4DABFF.toInt())
                // x advances for each slot even when the slot has no action, so the second button
                // always stays in the right-hand column.
                for (i in 0..1) {
                    val action = actions.getOrNull(i)
                    if (action != null) {
                        // The follow action is drawn filled with white text, and every other
                        // action is drawn outlined with blue text.
                        val follow = action.key == "user_profile_follow"
                        var sl = action.staticLayout
                        // The uppercased label layout is cached on the action itself, so it is
                        // built only once per action object.
                        if (sl == null) {
                            val text: String = getStr(action.key).uppercase()

                            sl = Paints.GetSL(text, "OpenSans-SemiBold.ttf", 14,
                                if (follow) Color.WHITE else 0xFF4DABFF.toInt()
                            ).wrap()
                            action.staticLayout = sl
                        }
                        Paints.RectF.apply {
                            this.setWH(x, y, width, height)
                            rectButtons[i].set(this)
                            val paint = if (follow) Paints.FillPaint else Paints.StrokePaint
                            paint.setAlpha(alphaText)
                            // Corner radii equal to the button height give pill-shaped ends.
                            canvas.drawRoundRect(this,
                                this.height(),
                                this.height(),
                                paint)
                            // The cached layout's alpha is changed only for this draw and then
                            // restored, so it is not left faded for the next frame.
                            sl.setAlphaSafety(alphaText)
                            sl.drawCenterXY(canvas, x + width / 2, height, y, textLeft)
                            sl.restoreAlpha()
                        }
                    }
                    x += width + padding
                }
            }
        }
    }

    /**
     * Paints a white top band that fades in as the header collapses. Under it sits a white card
     * whose top slides from heightTop up to 0.
     */
    private fun drawCard(canvas: Canvas, dhmdc: DynamicHeaderManagerDrawConst) {
        // alphaTopWhite is 0 when kScroll is 1, that is, when the header is fully expanded.
        if (alphaTopWhite > 0) {
            val colorTopWhite = Color.argb(alphaTopWhite, 255, 255, 255)
            Paints.Rect.apply {
                this.set(0,
                    0,
                    dhmdc.width,
                    BaseUIScreenProfile.heightHeaderMin)
                Paints.FillPaint.setColor(colorTopWhite)
                canvas.drawRect(this, Paints.FillPaint)
            }
        }

        // When fully collapsed the band is opaque, so the card is skipped.
        if (alphaTopWhite != 255) {
            Paints.RectF.apply {
                val startTop = padCardTop + BaseUIScreenProfile.heightTop
                val endTop = 0

                // When k1minusScroll is 0 the top is startTop. When it is 1 the top is 0.
                this.set(0f,
                    startTop + (endTop - startTop) * dhmdc.k1minusScroll,
                    dhmdc.width.toFloat(),
                    dhmdc.bottom.toFloat())

                // The corner radius scales with kScroll, so the card corners become square as the
                // header collapses.
                val r = (AppConstKt.roundScreenConst * dhmdc.kScroll)
                Paints.FillPaint.setColor(Color.WHITE)
                canvas.drawRoundRect(this,
                    r,
                    r,
                    Paints.FillPaint)

                // Drawing the same rect again with its top lowered by r covers the rounded bottom
                // corners, so only the top corners stay round.
                this.top += r
                canvas.drawRect(this, Paints.FillPaint)
            }
        }
    }

    private fun drawNameAndStatus(canvas: Canvas, manager: UINavShell, dhmdc: DynamicHeaderManagerDrawConst) {
        val lastData = lastData ?: return
        val fio = FioHelper.getFio(
            lastData.getString(null, "name"),
            lastData.getString(null, "surname"))

        // The text width limit: the used width minus the avatar and the
        // paddings on either side of it.
        val startTextWidth = widthUsed - RealSizes.d16 - startImgW -
                RealSizes.d32

        var slName = slName
        if (slName == null) {
            val stringPaint = Paints.GetPaint(
                "OpenSans-SemiBold.ttf",
                18, 0xFF613BFE.toInt()
            )
            // The name is limited to two lines at size 18. If it still wraps, it is rebuilt at 16.
            slName = ImageDrawer2.trimChars(fio, 2, stringPaint, startTextWidth).wrap()
            if (slName.staticLayout.lineCount > 1) {
                val stringPaint = Paints.GetPaint(
                    "OpenSans-SemiBold.ttf",
                    16, 0xFF613BFE.toInt()
                )
                slName = ImageDrawer2.trimChars(fio, 2, stringPaint, startTextWidth).wrap()
            }
            this.slName = slName

            bitmapName.setStaticLayout(slName.staticLayout)
        }

        var slStatus = slStatus
        if (slStatus == null) {
            val status = lastData.getString(null, "profileStatus") ?: ""

            // The client app allows two status lines. Otherwise five lines are allowed, or four
            // when the name takes more than one line.
            val maxLines =
                if (AppType.current.isClient) 2
                else 5 - (if (slName.lineCount > 1) 1 else 0)

            val stringPaint = Paints.GetPaint(
                "OpenSans-Regular.ttf", 13, Color.BLACK)

            slStatus = ImageDrawer2.trimChars(status.trim(), maxLines, stringPaint, startTextWidth).wrap()
            this.slStatus = slStatus

            bitmapStatus.setStaticLayout(slStatus.staticLayout)
        }

        var slLastVisit = slLastVisit
        if (slLastVisit == null) {
            // Shows the online text when online, otherwise the "was" prefix followed by the
            // relative last login date. With no date it is empty.
            val lastVisitText: CharSequence =
                if (isOnline) {
                    getStr("user_profile_online")

                } else {
                    val lastVisitDate = lastData.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "last_login_date")
                    if (lastVisitDate == null) ""
                    else {
                        val charsStyler = CharsStyler.create(getStr("user_profile_was") + " ", 0xFF999999.toInt())
                        val lastVisit = DateFormats.getRelativeDate(lastVisitDate)
                        charsStyler.append(lastVisit).get() ?: ""
                    }
                }

            slLastVisit = Paints.GetSL(lastVisitText, startTextWidth, "OpenSans-Regular.ttf", 12, 0xFF444444.toInt()).wrap()
            this.slLastVisit = slLastVisit
            bitmapLastVisit.setStaticLayout(slLastVisit.staticLayout)
        }

        // Empty texts are neither drawn nor counted in the block height below.
        val lastVisitShow = !slLastVisit.staticLayout.text.isEmpty()
        val statusShow = !slStatus.staticLayout.text.isEmpty()

        // nameGap is the gap below the name. It is 0 without a last-visit line, 5 when only the last
        // visit shows, and 2 when a status follows it.
        val nameGap: Int = when {
            !lastVisitShow -> 0
            !statusShow -> RealSizes.d5
            else -> RealSizes.d2
        }

        // The whole text block is centred on the expanded avatar but never starts more than d8
        // above its top. For an avatar of 70, a name of 24, a last visit of 16 plus a gap of 2 and
        // a status of 36 plus 5, the offset is (70 - 83) / 2 = -6, which integer division
        // truncates toward zero.
        val startFor = max(
            startImgY + (startImgW
                - slName.height
                - (if (!lastVisitShow) 0 else slLastVisit.height + nameGap)
                - (if (!statusShow) 0 else slStatus.height + RealSizes.d5)
            ) / 2,
            startImgY - RealSizes.d8)

        // The name is centred on the compact avatar and then pushed down by about a tenth of its
        // own height.
        val endFor = endImgY + (endImgW - slName.height) / 2 +
                slName.height * 0.100000024f

        // At kScroll 1 this gives startFor, and at kScroll 0 it gives endFor.
        val curY = startFor + (endFor - startFor) * (1f - dhmdc.kScroll)

        val startK = 1f
        val endK = 0.9f

        val startX =
            (startImgX + startImgW + RealSizes.f16)
        val endX =
            (endImgX + endImgW + RealSizes.f12)

        // The name scale runs from 1 when expanded to 0.9 when collapsed.
        val scale = startK + (endK - startK) * (1f - dhmdc.kScroll)

        // only the name is moved and scaled toward the collapsed header
        canvas.save()
        // The horizontal move follows k1minusAccScroll, while the vertical move and the scale
        // follow kScroll.
        val curX: Float = startX + (endX - startX) * dhmdc.k1minusAccScroll
        canvas.translate(curX, curY)
        // These are unscaled coordinates, kept for the lines drawn under the name after the canvas
        // is restored.
        val textX = curX.toInt()
        val textY = curY.toInt()

        canvas.scale(scale, scale)
        // The canvas is scaled by scale at this point, so the free width is divided by endK to get
        // unscaled units. For example, 270 px of free space becomes 300 units at 0.9.
        val maxWidthText = (manager.measuredWidth -
                manager.getRightIconsOffset() -
                endX) / endK

        // The allowed name width grows from startTextWidth toward the free bar width as the header
        // collapses.
        val widthName = (startTextWidth + (maxWidthText - startTextWidth) * (1f - dhmdc.kScroll)).toInt()

        bitmapName.bitmap?.let { bName ->
            Paints.Rect.apply {
                // The width keeps the bitmap's aspect ratio at the layout height but is clipped to
                // widthName, which cuts off a long name.
                this.set(0,
                    0,
                    min(
                        slName.height * bName.width / bName.height,
                        widthName
                    ),
                    slName.height)

                ImageDrawer2.DrawImage(canvas, bName, this, false)
            }
        }
        canvas.restore()

        // These lines are drawn unscaled below the name's unscaled position. The gaps match the
        // ones used for startFor.
        if (alphaText > 0) {
            var y = textY + slName.height + nameGap

            if (lastVisitShow) {
                bitmapLastVisit.bitmap?.let {
                    Paints.Rect.apply {
                        this.set(
                            textX,
                            y,
                            textX + slLastVisit.height * it.width / it.height,
                            y + slLastVisit.height
                        )
                        ImageDrawer2.DrawImage(
                            canvas,
                            it,
                            this,
                            false,
                            true,
                            alphaText,
                            false
                        )
                    }
                }

                // The only gap before the status is the d5 added below, the same as in the
                // startFor sum.
                y += slLastVisit.height
            }

            if (statusShow) {
                y += RealSizes.d5
                bitmapStatus.bitmap?.let { bStatus ->
                    Paints.Rect.apply {
                        this.set(
                            textX,
                            y,
                            textX + slStatus.height * bStatus.width / bStatus.height,
                            y + slStatus.height
                        )
                        ImageDrawer2.DrawImageXY(
                            canvas, bStatus,
                            this, true,
                            alphaText
                        )
                    }
                }
            }
        }
    }

    /**
     * Clips the photo to a circle. It then draws an online badge in the top-right fifth of the
     * avatar.
     */
    private fun drawUserImage(canvas: Canvas, dhmdc: DynamicHeaderManagerDrawConst) {
        val bUser = bitmapUserGetter.bitmap
        if (bUser != null) {
            pathAvatar.reset()

            Paints.Rect.apply {
                this.set(
                    curImgX.toInt(),
                    curImgY.toInt(),
                    (curImgX + curImgW).toInt(),
                    (curImgY + curImgW).toInt())

                pathAvatar.addCircle(
                    this.centerX().toFloat(),
                    this.centerY().toFloat(),
                    this.width() / 2f,
                    Path.Direction.CW)
                canvas.save()
                canvas.clipPath(pathAvatar)
                ImageDrawer2.DrawImage(
                    canvas,
                    bUser,
                    this,
                    true,
                    true,
                    bitmapUserGetter.getAnimationAlpha(),
                    false)
                canvas.restore()

                // rectImage keeps the bounds of the last drawn photo.
                rectImage.set(this)
            }
        }

        // The badge is a square one fifth of the avatar width at its top-right corner, for example
        // 14 px for an avatar of 70.
        Paints.Rect.apply {
            this.set(
                (curImgX + curImgW - curImgW / 5).toInt(),
                curImgY.toInt(),
                (curImgX + curImgW).toInt(),
                (curImgY + curImgW / 5).toInt())
            // This crossfades with the icon below. The purple dot reaches alpha 200 when
            // collapsed, and the online icon reaches 255 when expanded.
            if (isOnline && dhmdc.kScroll < 1) {
                Paints.FillPaint.setColor(0xFF613BFE.toInt())
                Paints.FillPaint.setAlpha((200 * (1 - dhmdc.kScroll)).toInt())
                Paints.RectF.set(
                    this.left.toFloat(),
                    this.top.toFloat(),
                    this.right.toFloat(),
                    this.bottom.toFloat())
                canvas.drawRoundRect(Paints.RectF,
                    Paints.RectF.width() / 2f,
                    Paints.RectF.height() / 2f,
                    Paints.FillPaint)
            }

            if (dhmdc.kScroll > 0f) {
                // The bitmap is null when offline, so no icon is drawn.
                val onlineBitmap = (if (isOnline) bitmapOnline else null)?.bitmap
                if (onlineBitmap != null) {
                    ImageDrawer2.DrawImage(canvas,
                        onlineBitmap,
                        this,
                        false,
                        true,
                        (255 * dhmdc.kScroll).toInt(),
                        false)
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas, manager: UINavShell, dhmdc: DynamicHeaderManagerDrawConst) {
        val kScroll = dhmdc.kScroll
        val kAccScroll = dhmdc.kAccScroll
        // With a back control shown, the compact avatar starts no further left than
        // UIShell.panelHeight.
        endImgX = if (!manager.hasBack()) {
            padSide + RealSizes.d16
        } else {
            max(padSide + RealSizes.d16, UIShell.panelHeight)
        }
        // X is driven by kAccScroll, while Y and the size are driven by kScroll. All three use the
        // start values at a factor of 1 and the end values at 0.
        curImgX = startImgX + (endImgX - startImgX) * (1f -kAccScroll)
        curImgY = startImgY + (endImgY - startImgY).toFloat() * (1f -kScroll)
        curImgW = startImgW + (endImgW - startImgW) * (1f -kScroll)

        // At a kAccScroll of 0.15 this gives 0, so the text is hidden. At 0.5 it gives 105, and at
        // 1 it gives 255.
        alphaText = (300 * kAccScroll - 45).toInt()
        alphaTopWhite = ((1f - dhmdc.kScroll) * 255).toInt()

        // The order matters: the card goes under the avatar, and the avatar goes under the text.
        drawCard(canvas, dhmdc)
        drawUserImage(canvas, dhmdc)
        drawNameAndStatus(canvas, manager, dhmdc)

        if (AppType.current.isClient) {
            drawButtons(canvas, dhmdc)

        } else {
            // Without buttons, the status area reaches down to just above the tabs.
            rectStatus.set(startImgX + startImgW + RealSizes.d16,
                startImgY - RealSizes.d5,
                padSide + widthUsed,
                (dhmdc.bottom
                        - dhmdc.tabsHeight
                        - RealSizes.d8 * dhmdc.kAccScroll).toInt()
                        - RealSizes.d5)
        }
    }

    fun setData(data: DataResultDynamic?) {
        lastData = data
        slName = null
        slStatus = null
        slLastVisit = null

        // The user counts as online when the last login lies within five minutes of now in either
        // direction.
        val date = lastData?.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "last_login_date")
        isOnline = date != null
                && abs(TimeUtils.getNowLong() - date.time) < TimeUtils.fiveMinutesInMilliseconds

        if (data == null) {
            // Clearing the data also resets the photo getter.
            bitmapUserGetter.reset()
        } else {
            bitmapUserGetter.setUserPhoto(
                data.getString(null, "photo"),
                data.getString(null, "name"),
                data.getString(null, "surname")
            )
        }

        // priority actions first, then the rest; only the first two become buttons
        var listOfActions: ArrayList<ProfileAction>? = null
        // The list is left null for non-client apps and for null data.
        if (AppType.current.isClient && data != null) {
            listOfActions = parent.actions.createActionsList(data)

            val listOfPriorityActions = ArrayList<ProfileAction>()
            listOfActions.forEach {
                if (ManagerUserActions.listOfPriority.contains(it.key)) {
                    listOfPriorityActions.add(it)
                }
            }
            listOfActions.forEach {
                if (!listOfPriorityActions.contains(it)) {
                    listOfPriorityActions.add(it)
                }
            }
            // The priority list holds every action, so when it is empty the original list from
            // createActionsList is empty too, and that empty list is kept.
            if (listOfPriorityActions.size > 2) {
                listOfActions = ArrayList(listOfPriorityActions.subList(0, 2))

            } else {
                if (listOfPriorityActions.size > 0) {
                    listOfActions = listOfPriorityActions
                }
            }
        }
        this.listOfActions = listOfActions

        // Invalidating triggers a redraw, which rebuilds the layouts that were cleared above.
        parent.invalidate()
    }

    /**
     * Neither hook does any work; all state comes from setData and onDraw.
     */
    fun onAttach() {
    }

    fun onDetach() {
    }
}
