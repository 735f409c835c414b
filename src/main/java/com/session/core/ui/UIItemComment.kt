/*
 * Renders one comment in a chat-style list: an embedded UIItemSmall lays out the author, comment
 * text, date/status line and an actions row, and this view paints a rounded bubble behind them
 * with an avatar beside it, plus a reply marker, a counter and tappable action labels. setData
 * builds the text items and layout params. The next onDraw places the texts horizontally and
 * rebuilds the bubble path once, then paints on every frame, and dispatchDraw adds a sending
 * spinner on top. Touch coordinates saved in onTouchEvent are matched in the delayed click
 * listener against action bounds cached while drawing, the avatar and link spans. Attached
 * instances join a shared companion list that a 30-second task refreshes, and scroll events move
 * the avatar.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.R
import com.session.core.Urls
import com.session.core.activity.gallery.DataGallery
import com.session.core.api.getRequestProfile
import com.session.core.data.ChatStatus
import com.session.core.data.DataPostComment
import com.session.core.data.DataPostUser
import com.session.core.extensions.getStr
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getWithStickersMediaAndLinks
import com.session.core.extensions.isImageUrl
import com.session.core.extensions.isStickerOnly
import com.session.core.extensions.isVideoUrl
import com.session.core.extensions.mixColors
import com.session.core.extensions.performAction
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.BaseDrawableCounter
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.ProgressType
import com.session.core.interfaces.getCoreUi
import com.session.core.interfaces.getSessiaProgress
import com.session.core.ui.UIItemSmall.DataItemSmall
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.BitmapHelper
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.OnDelayedClick
import com.session.core.utils.ViewHelper
import com.garraria.Dimen
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.PointMath
import com.garraria.RepeatingTask
import com.garraria.Strings
import com.garraria.image.ResourceBitmaps
import com.garraria.modules.Helpers
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.strings.ColoredUrlSpan
import com.garraria.updater.ListVisualizer
import java.util.Date
import kotlin.math.max
import kotlin.math.min

/**
 * Works as a list row for DataPostComment, receives scroll events through
 * EventsUtils.EventHandler, and through isExcluded always reports itself as excluded from keyboard
 * closing.
 */
class UIItemComment(context: Context) : RelativeLayout(context),
    ListVisualizer.ListItemView<DataPostComment>, ListVisualizer.ItemView<DataPostComment>, EventsUtils.EventHandler,
    IKeyboardCloserExcludeView {
    /**
     * Holds every text line. It is laid out match-width, and setData indents it with a leftMargin
     * of offsetX.
     */
    private val small = UIItemSmall(context)
    /**
     * The order is title (optional), comment, date, then the actions placeholder.
     * dispatchDrawInternal finds the title and the item before it by index relative to
     * commentItem.
     */
    private val texts = ArrayList<DataItemSmall>()
    private var data: DataPostComment? = null
    /**
     * Set whenever the data or the date text changes, so the next draw recomputes text positions
     * and the bubble path. It is cleared once that is done.
     */
    private var isFirstDraw = true

    /**
     * Bubble outline in coordinates without the indent. It is drawn translated by offsetX.
     */
    private var path = Path()

    private val drawableCounter: BaseDrawableCounter = Helpers.get(ICountersHelper::class.java)!!.createDrawableCounterItemPoint(this)
    private val drawerIsOnline = getCoreUi().createIsOnlineDrawer()
    /**
     * Bubble bounds in view coordinates, indent included. Used to centre the spinner and to place
     * the counter.
     */
    private val rectBubble = Rect()

    /**
     * Two spinner layers, built lazily on first use and then reused. Hiding only clears
     * isProgressVisible.
     */
    private var progressDrawable: Drawable? = null
    private var progressDrawable2: Drawable? = null
    private var isProgressVisible = false

    /**
     * A 40x40 avatar. setData switches it between right and left alignment, and its width is read
     * as the avatar size in every horizontal calculation.
     */
    private var lprImage = LPR.create(Dimen.d40, Dimen.d40).right().margins(0, Dimen.d10, paddingH)
    /**
     * Draws the online indicator over the avatar's full bounds after the circle image.
     */
    private var image = object : UICircleImage(context){
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val rect = Paints.Rect
            rect.set(0, 0, measuredWidth, measuredHeight)
            drawerIsOnline.draw(canvas, rect = rect)
        }
    }

    /**
     * Kept so the periodic refresh can rewrite the date line in place and the actions placeholder
     * can be reused between binds.
     */
    private var commentItem: DataItemSmall? = null
    private var someActionsItem: DataItemSmall? = null
    private var dateItem: DataItemSmall? = null

    /**
     * These flags come from the comment text and author in setData and steer padding, colours,
     * status icons and whether a bubble is drawn.
     */
    private var isVideoUrl = false
    private var isImageUrl = false
    private var isSticker = false
    private var isMy = false

    /**
     * Horizontal indent, equal to min(level, 5) * oneLevelOffset. For example, level 3 gives 3 *
     * Dimen.d12.
     */
    private var offsetX = 0

    init {
        // RelativeLayout skips onDraw by default. The bubble is painted in onDraw, before the
        // children, so it sits behind the text.
        setWillNotDraw(false)
        if (Build.VERSION.SDK_INT >= 24) {
            // Lets the view's alpha (0.8 for deleted comments) apply without an offscreen layer.
            forceHasOverlappingRendering(false)
        }
        addView(small, LPR.createMW().get())
        // The bubble replaces small's own ripple and background.
        small.ripple.setActive(false, false)
        small.setPaddingBottomText(Dimen.d5)
        small.setHasBackground(false)
        addView(image, lprImage.get())
        // Resolves the tap in order: action labels, then the avatar, then links in the comment
        // text. Anything else opens the menu through a long click. The listener gets no
        // coordinates, so it reads xTouch and yTouch.
        setOnClickListener(object : OnDelayedClick() {
            override fun onDelayClick() {
                data?.apply {
                    // Bounds are filled only while drawing, so before the first draw no action
                    // matches. The first action whose bound contains the touch runs, and the click
                    // ends there.
                    actions?.filter {
                        it.cacheBound?.contains(xTouch.toInt(), yTouch.toInt()) == true
                    }?.forEach performAction@ { action ->
                        this@UIItemComment.performAction(action.action)
                        return
                    }
                    // Inside this block, textX, textY, sl and text belong to commentItem.
                    commentItem?.apply {
                        if (this@UIItemComment.image.left <= xTouch && this@UIItemComment.image.right >= xTouch && this@UIItemComment.image.top <= yTouch && this@UIItemComment.image.bottom >= yTouch) {
                            // If ActionClickUser is not handled, the tap falls through to the text
                            // hit test.
                            if (this@UIItemComment.performAction(DataPostComment.ActionClickUser)) {
                                return
                            }
                        }

                        // Converts the touch point to coordinates local to the comment's
                        // StaticLayout by removing small's position and the text offset inside
                        // small.
                        val x =  xTouch - textX - small.left
                        val y = yTouch - textY - small.top
                        // An 8dp margin around the text block counts as a hit, so x = -5 with
                        // Dimen.d8 = 8 is inside. A miss closes the keyboard if it is open, or
                        // else opens the menu.
                        val padding = Dimen.d8
                        val sl = sl ?: return

                        if (!(x > -padding && y > -padding && x < sl.getMaxLineWidth() + padding && y < sl.height + padding)) {
                            if (searchNavShell()?.componentKeyboard?.closeKeyboardIfNeed() != true) {
                                this@UIItemComment.performLongClick()
                            }
                            return
                        }
                        // The line under y, then the character offset under x, is used to look up
                        // any ColoredUrlSpan at that character.
                        val offset = sl.getOffsetForHorizontal(sl.getLineForVertical(y.toInt()), x)
                        val spans = (text as? Spannable)?.getSpans(offset, offset, ColoredUrlSpan::class.java)
                        // Text without a link opens the menu.
                        if (spans.isNullOrEmpty()) {
                            this@UIItemComment.performLongClick()
                            return
                        }
                        val url = spans[0].url
                        // Image links open the gallery over every image or video comment in the
                        // enclosing UIArrayRecycle adapter, starting at this URL. Without an
                        // adapter the list is empty, so the index is -1 and the gallery opens with
                        // only this URL.
                        if (url.isImageUrl()) {
                            val adapter = ViewHelper.SearchParent(UIArrayRecycle::class.java, this@UIItemComment)?.adapter
                            var images: ArrayList<String>? = null
                            if (adapter != null) {
                                val list = ArrayList<String>()
                                adapter.forEach {
                                    val comment = it as? DataPostComment
                                    val url = comment?.getCommentText().takeIf { it != null && (it.isImageUrl() || it.isVideoUrl()) }
                                    if (url != null) {
                                        list.add(url)
                                    }
                                }
                                images = list
                            }
                            if (images == null) {
                                images = ArrayList()
                            }
                            val index: Int = images.indexOf(url)
                            if (index != -1) {
                                CoreStarter.Gallery(context, DataGallery(index, images, null))
                            } else {
                                CoreStarter.Gallery(context, DataGallery(url))
                            }
                        } else {
                            // Any other link goes to Urls.runAnyUrl.
                            Urls.runAnyUrl(context, url)
                        }
                        return
                    }
                }
            }
        })
        // A long click always asks for the menu and consumes the event.
        setOnLongClickListener {
            performAction(DataPostComment.ActionShowMenu);
            true
        }
    }

    /**
     * View-local position of the latest touch event, read by the click listener.
     */
    private var xTouch = 0f
    private var yTouch = 0f


    /**
     * Shows the spinner only for an unsent (NEEDSEND) image or video comment. For the user's own
     * comments whose status has an icon, it appends a 14dp icon after the text, using the gray
     * variant for stickers. In every other case it returns the text unchanged. The spinner side
     * effect is why both setData and actualizeData call it.
     */
    private fun addStatus(text: CharSequence, status: ChatStatus?): CharSequence {
        if (status == ChatStatus.NEEDSEND && (isImageUrl || isVideoUrl)) {
            showSendingSpinner()
        } else {
            hideSendingSpinner()
        }

        return if (status != null) {
            var id = if (isSticker) {
                status.imageResGray
            } else {
                status.imageRes
            }
            if (isMy && id != null) {
                SpannableStringBuilder(text)
                    .append(" ")
                    .append(DrawableUtils.Icon(id, Dimen.d14, Dimen.d14, Dimen.d4))
            } else {
                text
            }
        } else {
            text
        }
    }

    private fun showSendingSpinner() {
        isProgressVisible = true

        if (progressDrawable == null) {
            progressDrawable = getSessiaProgress().createSessiaProgressDrawable(context, ProgressType.CURVES_F, Color.WHITE)
            // Bounds are fixed at 50dp square, and dispatchDraw centres them in the bubble.
            progressDrawable!!.setBounds(
                0,
                0,
                Dimen.d50,
                Dimen.d50
            )
        }

        if (progressDrawable2 == null) {
            // This second layer is drawn first, and the white layer is then drawn 1dp up and to
            // the left over it.
            progressDrawable2 = getSessiaProgress().createSessiaProgressDrawable(context, ProgressType.CURVES_F, 0xFF_61_3B_FE.toInt())
            progressDrawable2!!.setBounds(
                0,
                0,
                Dimen.d50,
                Dimen.d50
            )
        }
    }

    private fun hideSendingSpinner() {
        isProgressVisible = false
    }


    /**
     * Runs after the children so the spinner covers the text. With a bubble 200 wide and a 50-wide
     * drawable, the spinner starts at left + 75.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (isProgressVisible) {
            progressDrawable?.let { progress ->
                canvas.save()
                canvas.translate(
                    rectBubble.left + (rectBubble.width() - progress.bounds.width()) / 2f,
                    rectBubble.top + (rectBubble.height() - progress.bounds.height()) / 2f
                )
                progressDrawable2?.draw(canvas)
                // The translate adds to the earlier one, so the white layer is offset from the
                // coloured one.
                canvas.translate(-Dimen.f1, -Dimen.f1)
                progress.draw(canvas)
                canvas.restore()
                // Keeps redrawing every frame while the spinner is visible so it animates.
                invalidate()
            }
        }
    }

    /**
     * Registers for scroll events and for the periodic date refresh. onDetachedFromWindow undoes
     * both, and bindedItems holds this view until then.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        UISessionRequestRecycle.Bind(this)
        bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UISessionRequestRecycle.Unbind(this)
        unbind(this)
    }

    /**
     * Drawing errors are printed and swallowed, so a bad item leaves its bubble undrawn instead of
     * stopping the draw pass.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            dispatchDrawInternal(canvas)
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // After the normal layout, the avatar's vertical position is recomputed.
        layoutImage()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Saved before super so the click listener sees the position of the final event in the
        // gesture.
        xTouch = event.x
        yTouch = event.y
        return super.onTouchEvent(event)
    }

    /**
     * Moves the avatar down while the row is partly scrolled above its parent. The clamp keeps it
     * at least Dimen.d10 above the row bottom unless the next item is simple. With height 200,
     * avatar 40 and Dimen.d10 = 10, almostMaxTop = 150. A row top of -60 gives min(60 + 10, 150) =
     * 70.
     */
    private fun layoutImage() {
        var top = 0
        val almostMaxTop =
            if ((data?.isNextSimple == true)) Int.MAX_VALUE else max(measuredHeight - lprImage.get().width - Dimen.d10, Dimen.d10)
        data?.apply {
            if (!this.isSimple) {
                val newTop = top + if (this@UIItemComment.top < 0) -this@UIItemComment.top else 0
                top = min(newTop + Dimen.d10, almostMaxTop)
            } else {
                // A simple item pins the avatar Dimen.d10 below the parent's top edge, whatever
                // the sign of the row top, still subject to the clamp.
                top = min(Dimen.d10 - this@UIItemComment.top, almostMaxTop)
            }
            // Only the vertical position changes, and the height equals the avatar width, so it
            // stays square.
            image.layout(image.left, top, image.right, top + lprImage.get().width)
        }
    }

    /**
     * Called by the periodic task to refresh relative dates. Deleted comments are skipped. A new
     * StaticLayout is built only when the rendered text differs, reusing the old paint and width,
     * or falling back to a fresh paint and measuredWidth.
     */
    override fun actualizeData(data: DataPostComment) {
        this.data = data
        dateItem?.let {
            if (!data.isDeleted) {
                val date = CheckNewDataHelper.createWithNewSymbol(null, data.id, Dimen.d12, data.getRelativeDate())
                val text = addStatus(date , data.status)
                if (text != it.text) {
                    it.text = text
                    var paint: TextPaint? = it.sl?.paint
                    if (paint == null) {
                        paint = Paints.GetPaint(
                            it.fonttypeface,
                            it.fontsize.toInt(),
                            it.fontcolor.toInt()
                        )
                    }
                    it.sl = StaticLayout(
                        it.text,
                        paint,
                        (it.sl?.width ?: measuredWidth),
                        it.fontalign,

                        1.toFloat(),
                        0.toFloat(),
                        false
                    )
                    // The bubble width depends on the date width, so the path must be rebuilt.
                    isFirstDraw = true
                    small.invalidate()
                    invalidate()
                }
            }
        }
    }

    override fun changeData(data: DataPostComment) {
        // setData ignores the index.
        setData(0, data)
    }
    override fun isExcluded(): Boolean {
        return true
    }
    override fun setData(index: Int, item: DataPostComment) {
        isFirstDraw = true
        data = item
        // Replaces a null flag with false on the shared data object.
        item.isNextSimple = item.isNextSimple?:false

        // A comment counts as the user's own when the cached profile id matches the author, or the
        // author id is DataPostUser.UnkhownMyself.
        isMy = getRequestProfile().getCacheData()?.id == item.user.id || item.user.id == DataPostUser.UnkhownMyself

        // Missing comment text is treated as an empty string.
        val commentTextInner = item.getCommentText()
            ?: ""

        isImageUrl = commentTextInner.isImageUrl()
        isVideoUrl = commentTextInner.isVideoUrl()
        isSticker = commentTextInner.isStickerOnly()


        texts.clear()
        // The author label comes from the company name first, then the localized "you" for the
        // user's own comments, then the username. It is shown only on non-simple items with a
        // non-blank label.
        var domain = item.company?.name
        if (domain == null) {
            domain = if (isMy) {
                Strings.getStr("you")
            } else {
                item.user.getUsername()
            }
        }

        if (!item.isSimple && domain!!.trim().isNotEmpty()) {
            texts.add(
                DataItemSmall().apply {
                    text = domain
                    this.fontsize = 14
                    // Users use the regular font and companies the semibold one.
                    this.fonttypeface =  if (item.company == null) {
                        "OpenSans-Regular.ttf"
                    } else {
                        "OpenSans-SemiBold.ttf"
                    }
                }
            )
        }

        small.setPaddingVertical(
            if (isSticker) Dimen.d2 else Dimen.d3
        )

        commentItem = DataItemSmall().apply {
            // Link colour follows the bubble: white on the user's own comments, the accent value
            // otherwise.
            text = commentTextInner.getWithStickersMediaAndLinks(this@UIItemComment.small, if (isMy) Color.WHITE else 0xFF_61_3B_FE.toInt())
            // Replaced comments use a smaller font, and in others' bubbles they are gray.
            fontsize = if (item.replacedComment == null) 16 else 14
            paddingTop =
                if (!item.isSimple) Dimen.d6 else if (isSticker) 0 else Dimen.d5
            paddingRight = Dimen.d16
            paddingLeft =
                if (isSticker) 0 else if(this@UIItemComment.isImageUrl || isVideoUrl) Dimen.d4 else Dimen.d10
            fontcolor = if (isMy) {
                Color.WHITE
            } else {
                if(item.replacedComment == null) 0xFF_222222.toInt() else Color.GRAY
            }
        }
        texts.add(commentItem!!)
        // A missing creation time is set to now on the shared data object.
        if (item.created == null) {
            item.created = Date()
        }

        if (!item.isDeleted) {
            // The date item is reused between binds. Its cached layout is cleared because the text
            // changes.
            dateItem = (dateItem?:DataItemSmall()).apply {
                    sl = null
                    text = addStatus(CheckNewDataHelper.createWithNewSymbol(item.domain, item.id, Dimen.d12, item.getRelativeDate()), item.status)
                    fontsize = 10
                    paddingTop = Dimen.d1

                    paddingLeft = if (isSticker) 0 else Dimen.d10
                    fontcolor = if (isMy && !isSticker) Color.WHITE else 0xff666666.toInt()
                }
            texts.add(dateItem!!)
        } else {
            // Deleted comments show a localized word instead of a date and status. The item still
            // becomes dateItem, so the bubble math can find it.
            texts.add(
                DataItemSmall().apply {
                    this@UIItemComment.dateItem = this
                    text = getStr("single_word_deleted")
                    fontsize = 10
                    paddingTop = Dimen.d1
                    paddingLeft = if (isSticker) 0 else Dimen.d10
                    fontcolor = if (isMy && !isSticker) Color.WHITE else 0xff666666.toInt()
                }
            )
        }
        val params = small.layoutParams as LayoutParams

        // The level is stored back as 0 when null. The indent stops growing after 5 levels, so
        // level 7 gives 5 * oneLevelOffset.
        item.level = item.level?:0
        offsetX = item.level!!.coerceAtMost(5) * oneLevelOffset
        params.leftMargin = offsetX

        // The placeholder has empty text and only reserves a line. The labels themselves are
        // painted at its textY in dispatchDrawInternal.
        item.actions?.let { actions ->
            if (actions.isNotEmpty()) {
                texts.add(
                    (someActionsItem ?: DataItemSmall().apply {
                        text = ""
                        fontsize = 12
                        paddingTop = Dimen.d4
                        paddingBottom = Dimen.d2
                        fontcolor = 0xFF666666.toInt()
                    }.apply {
                        someActionsItem = this
                    })
                )
            }
        }
        small.layoutParams = params

        // small measures and lays out the texts. Their textX values are overwritten on the first
        // draw.
        small.setData(true, null, texts, null, null, false)

        image.Clear()
        // Own comments put the avatar at the right edge. Others put it at the left, shifted by the
        // indent.
        if (isMy) {
            image.layoutParams = lprImage.right().margins(0, Dimen.d10, paddingH).get()
        } else {
            image.layoutParams = lprImage.notright().margins(paddingH + offsetX, Dimen.d10).get()
        }

        // The avatar is a separate view, so small's own image stays hidden.
        small.imageView.visibility = View.GONE

        image.visibility = View.VISIBLE
        val company = item.company
        if (company != null) {
            BitmapHelper.Load(image, company)
        } else {
            BitmapHelper.Load(image, item.user)
        }

        val counterKey = item.counterKey
        // The counter is bound only when both key and id exist. Otherwise it is reset, so a
        // recycled row drops the previous counter.
        if (counterKey != null && item.id != null) {
            drawableCounter.setData(counterKey, item.id!!)
        } else {
            drawableCounter.resetData()
        }
        drawerIsOnline.setData(item.user?.last_login_date, isOnline = item.user?.is_online)
    }

    /**
     * On the first draw after a change, or when small's tag is set, this places the texts and
     * rebuilds the path and rectBubble. Every draw then paints the bubble, counter, reply icon and
     * action labels.
     */
    private fun dispatchDrawInternal(canvas: Canvas) {
        val data = data ?: return

        val texts = texts
        if (isFirstDraw || small.tag != null) {
            isFirstDraw = false
            small.tag = null
            if (commentItem == null) {
                return
            }
            val index = texts.indexOf(commentItem!!)

            val titleItem = texts.getOrNull(index - 1)
            val end2 = texts.getOrNull(index - 2)

            val messageItemWidth = commentItem!!.calcMaxWidth()
            // With no date item there is nothing to size the bubble by, so nothing is drawn.
            val timeItemWidth = (dateItem ?: return).calcMaxWidth()

            // The bubble is as wide as the wider of the comment and the date.
            val width = max(messageItemWidth, timeItemWidth)

            if (isMy) {
                // The right inset is two paddingH, the avatar width, and the text inset. offsetX
                // is subtracted because small is already shifted by its leftMargin. With width
                // 1000, text 300, indent 0, paddingH 12, avatar 40 and inset 10, textX = 626.
                val right = paddingH + paddingH + lprImage.get().width + if (isSticker) 0 else if(this@UIItemComment.isImageUrl || isVideoUrl) Dimen.d4 else Dimen.d10
                commentItem!!.textX = measuredWidth - messageItemWidth - offsetX - right
                dateItem!!.textX = measuredWidth - timeItemWidth - offsetX - right
                if (titleItem != null) {
                    titleItem.textX = measuredWidth - titleItem.calcMaxWidth() - offsetX - right
                }
                if (end2 != null) {
                    end2.textX = measuredWidth - end2.calcMaxWidth() - offsetX - right
                }
            } else {
                // Others' text starts after the avatar and margins. The title and the item before
                // it get no inset.
                commentItem!!.textX = (paddingH + paddingH + lprImage.get().width + if (isSticker) 0 else if(this@UIItemComment.isImageUrl || isVideoUrl) Dimen.d4 else Dimen.d10)
                dateItem!!.textX = (paddingH + paddingH + lprImage.get().width + if (isSticker) 0 else if(this@UIItemComment.isImageUrl || isVideoUrl) Dimen.d4 else Dimen.d10)
                titleItem?.let {
                    it.textX = (paddingH + paddingH + lprImage.get().width)
                }
                end2?.let {
                    it.textX = (paddingH + paddingH + lprImage.get().width)
                }
            }

            // minX is the text block's left edge, relative to small.
            val minX = min(commentItem!!.textX, dateItem!!.textX)

            val minY = commentItem!!.textY
            // maxY is a height, measured from the comment top to the date bottom, not an absolute
            // y.
            val maxY = dateItem!!.textY + dateItem!!.sl!!.height - commentItem!!.textY

            path.reset()

            val radiusLeft = if (this@UIItemComment.isImageUrl || isVideoUrl) Dimen.d4 else Dimen.d10
            val paddingVertical = Dimen.d4
            val radius        = Dimen.d8
            // The bubble extends the inset left and right and paddingVertical above and below the
            // texts. offsetX is added so it is in view coordinates.
            rectBubble.setWH(minX - radiusLeft + offsetX, minY - paddingVertical, radiusLeft * 2 + width, maxY + paddingVertical * 2)

            // Bubble outline: rounded corners, with a tail on the first message of a group
            if (isMy) {
                // Own bubbles start on the left side, one radius below the top, leaving room for
                // the top-left arc drawn last.
                path.moveTo((minX - radiusLeft).toFloat(), (minY - paddingVertical + radius).toFloat())
           } else {
                if (data.isSimple) {
                    // A simple item's edge starts one radius above the bubble top.
                    path.moveTo((minX - radiusLeft).toFloat(), (minY - paddingVertical - radius).toFloat())
                } else {
                    // The first bubble from others gets a curved tail outside its top-left corner.
                    // The arc is centred one radius left of the edge and one radius below the top,
                    // and is stepped 15 degrees at a time from 85 down to 0.
                    path.moveTo((minX - radiusLeft - radius).toFloat(), (minY - paddingVertical).toFloat())
                    var j = 85f
                    while (j >= -0.01f) {
                        path.lineTo(
                            (minX - radiusLeft - radius + PointMath.getX(j, radius.toFloat())).toFloat(),
                            (minY - paddingVertical + radius - PointMath.getY(j, radius.toFloat())).toFloat()
                        )
                        j -= 15f
                    }

                }
            }

            // Down the left side, then the bottom-left corner in 15-degree steps from 180 to 270.
            path.lineTo((minX - radiusLeft).toFloat(), (minY + paddingVertical - radius + maxY).toFloat())
            var j = 180f
            while (j < 271f) {
                path.lineTo(
                    (minX - radiusLeft + radius + PointMath.getX(j, radius.toFloat())).toFloat(),
                    (minY + paddingVertical - radius + maxY - PointMath.getY(j, radius.toFloat()))
                        .toFloat()
                )
                j += 15f
            }
            val end = minX + width + radiusLeft

            // Along the bottom, then the bottom-right corner from 270 to 360.
            path.lineTo((end - radius).toFloat(), (minY + paddingVertical + maxY).toFloat())
            j = 270f
            while (j < 361f) {
                path.lineTo(
                    (end - radius + PointMath.getX(j, radius.toFloat())).toFloat(),
                    (minY + paddingVertical + maxY - radius - PointMath.getY(
                        j,
                        radius.toFloat()
                    )).toFloat()
                )
                j += 15f
            }

            if (isMy) {
                if (data.isSimple) {
                    // Simple own items run the right edge one radius above the top, ending in an
                    // arc centred outside the bubble.
                    path.lineTo(
                        (end).toFloat(),
                        (minY - paddingVertical - radius).toFloat()
                    )
                    j = 360f
                    while (j > 269f) {
                        path.lineTo(
                            (end - radius + PointMath.getX(j, radius.toFloat())).toFloat(),
                            (minY - paddingVertical - radius - PointMath.getY(j, radius.toFloat()))
                                .toFloat()
                        )
                        j -= 15f
                    }
                } else {
                    // The first own bubble gets its tail outside the top-right corner, stepping
                    // the arc from 180 down to 90 around a centre one radius to the right.
                    path.lineTo(
                        (end).toFloat(),
                        (minY - paddingVertical + radius).toFloat()
                    )
                    j = 180f
                    while (j > 89f) {
                        path.lineTo(
                            (end + radius + PointMath.getX(j, radius.toFloat())).toFloat(),
                            (minY - paddingVertical + radius - PointMath.getY(j, radius.toFloat()))
                                .toFloat()
                        )
                        j -= 15f
                    }
                }
            } else {
                // Others' bubbles get a plain rounded top-right corner from 0 to 90 degrees.
                path.lineTo(
                    (end).toFloat(),
                    (minY - paddingVertical + radius).toFloat()
                )
                j = 0f
                while (j < 91f) {
                    path.lineTo(
                        (end - radius + PointMath.getX(j, radius.toFloat())).toFloat(),
                        (minY - paddingVertical + radius - PointMath.getY(j, radius.toFloat()))
                            .toFloat()
                    )
                    j += 15f
                }
            }


            if (isMy) {
                run {
                    // Own bubbles close with the rounded top-left corner from 95 to 180 degrees.
                    j = 95f
                    while (j < 181f) {
                        path.lineTo(
                            (minX - radiusLeft + radius + PointMath.getX(j, radius.toFloat())).toFloat(),
                            (minY - paddingVertical + radius - PointMath.getY(j, radius.toFloat())).toFloat()
                        )
                        j += 15f
                    }
                }
            } else if(data.isSimple) {
                run {
                    // Simple items from others run along the top, then curve up into the edge that
                    // starts one radius above the top.
                    path.lineTo((minX - radiusLeft + radius).toFloat(), (minY - paddingVertical).toFloat())
                    j = 270f
                    while (j > 179f) {
                        path.lineTo(
                            (minX - radiusLeft + radius + PointMath.getX(j, radius.toFloat())).toFloat(),
                            (minY - paddingVertical - radius - PointMath.getY(j, radius.toFloat())).toFloat()
                        )
                        j -= 15f
                    }
                }
            }
            // Closing joins the last point back to the start point for every variant.
            path.close()
        }

        // The deleted paint takes priority over ownership, and a deleted row is also drawn at 0.8
        // alpha.
        val paint = if(data.isDeleted) paintDeleted else if (isMy) paintMy else paintNotMy
        alpha = if(data.isDeleted) 0.8f else 1f
        // Stickers are drawn without a bubble.
        if (!isSticker) {
            canvas.save()
            canvas.translate(offsetX.toFloat(), 0f)
            canvas.drawPath(path, paint)
            canvas.restore()
        }

        // The counter sits 5dp past the bubble's right edge and 5dp below its top.
        drawableCounter.drawAndRead(canvas, rectBubble.right + Dimen.d5, rectBubble.top + Dimen.d5)

        // The reply icon is shown only on nested, non-simple items. Others get it just after the
        // avatar. Own comments get it left of the first line of the first text item, counted from
        // the right.
        if (data.level > 0 && !data.isSimple) {
            try {
                val drawable =
                    ResourceBitmaps.get(R.drawable.ic_reply_comment)
                if (!isMy) {
                    val startX = lprImage.get().width + paddingH
                    val startY = Dimen.d6
                    val size = Dimen.d12
                    Paints.Rect.set(
                        offsetX + startX,
                        startY,
                        offsetX + startX + size,
                        startY + size
                    )
                } else {
                    val size = Dimen.d12
                    val startX = measuredWidth - lprImage.get().width - paddingH - paddingH - paddingH - size
                    val offset = texts.getOrNull(0)?.sl?.getLineWidth(0) ?: 0f
                    val startY = Dimen.d6
                    Paints.Rect.set(
                        (startX - offset).toInt(),
                        startY,
                        (startX - offset).toInt() + size,
                        startY + size
                    )
                }
                ImageDrawer2.DrawImage(canvas, drawable, Paints.Rect, false)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }

        if (data.actions != null) {
            var startY = someActionsItem?.textY ?: 0
            val paddingBetweenActions = paddingBetweenActionsConst
            // Each label's StaticLayout is built once and cached on the action. The sum adds one
            // gap per label, so widths 60 and 80 with a gap of 20 give 180, and the row is 160.
            val sumVisible =
                data.actions!!.map {
                    (it.cacheSl
                        ?: Paints.GetSL(
                            it.name, "OpenSans-SemiBold.ttf", 12, it.color
                        ).wrap()).apply {
                        it.cacheSl = this
                    }
                }.fold(0) { a, b ->
                    a + paddingBetweenActions + b.width
                }
            // Own actions end at the avatar's margin, and others' actions start after it.
            val end = if (isMy) {
                measuredWidth - (lprImage.get().width + paddingH * 2) - (sumVisible - paddingBetweenActions)
            } else {
                small.left + lprImage.get().width + paddingH * 2
            }
            var startX = end
            data.actions?.forEach { button ->
                if (button.cacheSl == null) {
                    return@forEach
                }
                val p = Dimen.d5
                // The hit bound, widened by 5dp on each side, is saved on the action in view
                // coordinates so the click listener can test it.
                val bound = button.cacheBound ?: Rect().also { button.cacheBound = it }
                bound.set(startX - p, startY - p, button.cacheSl!!.width + p + startX, startY + button.cacheSl!!.height + p)
                button.cacheSl!!.draw(canvas, startX, startY)
                startX += button.cacheSl!!.width + paddingBetweenActions
            }
        }
    }

    /**
     * Scroll events from UISessionRequestRecycle move the avatar to keep it in view.
     */
    override fun handle(id: Int, a: Any?) {
        when(id) {
            UISessionRequestRecycle.onScrollEvent -> {
                layoutImage()
            }
        }
    }

    companion object {
        private val paddingH = Dimen.d12
        private val paddingBetweenActionsConst = Dimen.d20
        /**
         * One indent step equals paddingH.
         */
        private val oneLevelOffset = paddingH
        // Periodically refreshes the date line of every attached item
        private val service = object : RepeatingTask() {
            override fun process() {
                // Every bound item that has data is refreshed every 30 seconds (the timeout is in
                // milliseconds).
                bindedItems.forEach {
                    val data = it.data ?: return@forEach
                    it.actualizeData(data)
                }
            }
            override fun getTimeout(): Int {
                return 30 * 1000
            }
        }
        /**
         * Shared by all instances. Items are added on attach and removed on detach.
         */
        private val bindedItems = ArrayList<UIItemComment>()

        private fun bind(UI: UIItemComment) {
            bindedItems.add(UI)
            // The task starts on the first bind, using its timeout as the delay. It stops when the
            // last item unbinds.
            if (!service.isStarted) {
                service.start(service.timeout)
            }
        }

        private fun unbind(UI: UIItemComment) {
            bindedItems.remove(UI)
            if (bindedItems.size == 0) {
                service.stop()
            }
        }

        /**
         * Fill for others' bubbles.
         */
        private val paintNotMy = Paint().apply {
            this.isAntiAlias = true
            this.color = 0xFF_D6CDEF.toInt()
        }

        private val paintMy = Paint().apply {
            this.isAntiAlias = true
            // Fill for own bubbles: AppConst.ColorNewGradient2 mixed with black by a 0.25 ratio.
            this.color = mixColors(AppConst.ColorNewGradient2, Color.BLACK, 0.25f)
        }

        /**
         * Fill for deleted comments, mine or not.
         */
        private val paintDeleted = Paint().apply {
            this.isAntiAlias = true
            this.color = Color.LTGRAY
        }
    }
}
