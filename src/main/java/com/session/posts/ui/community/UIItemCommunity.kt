/*
 * Renders one community tile in a grid: a logo image with a colored background, a centered title,
 * an optional edit icon, a subscribe button in the image's bottom-right corner and a
 * subscriber-count badge in its bottom-left corner. setData reads the community fields from a
 * DataItemDynamic and sets every child, while changeData wraps it to fade a pale veil in or out
 * when the subscribe flag flips. The badge is not a child view: setSubscribersCount caches a text
 * layout that dispatchDraw paints over the children. onLayout moves the subscribe button after the
 * base layout has run. Clicks on the tile, the edit icon and the button are sent out as named
 * actions.
 */
package com.session.posts.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.session.core.AppConstKt
import com.session.core.R
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.gone
import com.session.core.extensions.getStr
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.visible
import com.session.core.extensions.wrap
import com.session.core.utils.FormatHelper
import com.session.core.utils.RoleHelper
import com.garraria.AnimationUtils
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.bool
import com.garraria.updater.int
import com.garraria.updater.string
import kotlin.math.abs

@SuppressLint("ResourceType")
class UIItemCommunity(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    /**
     * The image's measured size is the reference for placing both the badge in dispatchDraw and
     * the subscribe button in onLayout.
     */
    private val itemImage = BitmapPaintGetterView(context).apply {
        fixedProportion = 1.3333334f
    }

    private val itemTitle = TextView(context).apply {
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, 0xff000000.toInt())
    }

    private val imageEdit = ImageView(context).apply {
        gone()
        setImageResource(R.drawable.img_edit_mode_goods)
        // Edit and subscribe clicks send only an action name, unlike the tile click in init, which
        // also passes the item's id and data.
        click { this@UIItemCommunity.performAction("UIScreenCommunitiesActionCommunityEditClicked") }
    }

    private val textSubscribe = TextView(context).apply {
        setPadding(SubscribeButtonStyle.subscribeButtonPadding, 0, SubscribeButtonStyle.subscribeButtonPadding, 0)
        gravity = Gravity.CENTER
        click { this@UIItemCommunity.performAction("UIScreenCommunitiesActionCommunitySubscribeClicked") }
    }

    /**
     * Veil over the whole tile, shown while the user is not subscribed; changeData reads its
     * visibility as the current subscribe state.
     */
    private val grayScreen = View(context).apply {
        setBackgroundColor(0xfff5faff.toInt())
        alpha = 0.3f
    }

    /**
     * White and black renderings of the same icon at iconSize; if either bitmap is still null when
     * dispatchDraw runs, that copy is skipped for the frame.
     */
    private val getterIcon = BitmapPaintGetter(this).setResource("ic_subscribers_svg", iconSize, 0xffffffff.toInt())
    private val getterIcon2 = BitmapPaintGetter(this).setResource("ic_subscribers_svg", iconSize, 0xff000000.toInt())

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(0xffffffff.toInt(), AppConstKt.roundGridConst))
        // Child order sets drawing order: the veil is added after the image, title and edit icon
        // so it covers them, and the subscribe button comes last so it stays above the veil.
        addView(itemImage, LPR.createMW().get())
        // On API levels above 19 the title's layout is sized from four times its text size; older
        // levels place it below the image with bottom() and centerH() and fixed margins.
        addView(itemTitle,
            if (Build.VERSION.SDK_INT > 19)
                LPR.create((itemTitle.textSize * 4).toInt()).below(itemImage).get()
            else
                LPR.create().below(itemImage).bottom().centerH()
                    .margins(RealSizes.d8, RealSizes.d16, RealSizes.d8, RealSizes.d16).get()
        )
        // The tile click reads data when tapped, so it relies on setData having run; the id is
        // narrowed to Int.
        click { performAction("UIScreenCommunitiesActionCommunityClicked", data.id.toInt(), data) }
        addView(imageEdit, LPR.create(RealSizes.d30, RealSizes.d30).right().margins(0, RealSizes.d8, RealSizes.d8, 0).get())
        addView(grayScreen, LPR.create().get())
        addView(textSubscribe, LPR.create(LPR.WRAP.toInt(), SubscribeButtonStyle.subscribeButtonHeight).get())
    }

    /**
     * Picks the unit by absolute value but keeps the sign, e.g. 999 gives "999", 1500 gives
     * getPrice(1.5, 1) plus "K", and -2500 gives getPrice(-2.5, 1) plus "K".
     */
    private fun formatCounter(data: Int): String {
        val d = abs(data)
        return if (d < 1000)
            data.toString()
        else if (d < 1000000)
            FormatHelper.getPrice(data / 1000.0, 1) + "K"
        else
            FormatHelper.getPrice(data / 1000000.0, 1) + "M"
    }

    /**
     * A true flag fades the view out, so a true subscribe flag hides the veil; both directions use
     * the same duration of 150.
     */
    private fun grayOut(view: View, gray: Boolean) {
        if (gray) {
            AnimationUtils.fadeout(view, 150)
        } else {
            AnimationUtils.fadein(view, 150)
        }
    }

    /**
     * Last count shown and its prebuilt text layout; a null layout means dispatchDraw draws no
     * badge.
     */
    private var subscribersCount: Int? = null
    private var slSubscribers: StaticLayoutWrapper? = null

    /**
     * The text layout is rebuilt only when the count differs, so repeated setData calls with the
     * same count skip measuring, and a null count removes the badge. requestLayout and invalidate
     * make the new badge width appear.
     */
    private fun setSubscribersCount(count: Int?) {
        if (subscribersCount != count) {
            subscribersCount = count
            slSubscribers = if (count == null) {
                null
            } else {
                val sl = Paints.GetSL(formatCounter(count), "OpenSans-SemiBold.ttf", 12, 0xffffffff.toInt())
                sl.wrap()
            }
            requestLayout()
            invalidate()
        }
    }

    /**
     * The badge is painted after the children so it sits on the image, and drawGridRound runs
     * last, over everything.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        slSubscribers?.let { slSubscribers ->
            val H = RealSizes.d26
            val R = RealSizes.f5
            // Left is used as the badge's top edge: the badge is H tall and ends d5 above the
            // image's bottom edge.
            val Left = itemImage.measuredHeight - H - RealSizes.d5
            // Paints.RectF, Paints.Rect and Paints.FillPaint are shared objects, so each field
            // used is set right before each draw.
            val rect = Paints.RectF
            // Badge width is d7 padding, the icon, a d4 gap, the text width and d7 padding,
            // starting d5 from the left edge.
            rect.setWH(RealSizes.d5, Left, RealSizes.d7 + iconSize + RealSizes.d4 + slSubscribers.width + RealSizes.d7, H)
            val pnt = Paints.FillPaint
            pnt.color = 0xffffffff.toInt().colorWithAlpha(80)
            canvas.drawRoundRect(rect, R, R, pnt)

            // A dark copy shifted by one pixel serves as a shadow under the white icon and counter
            val icon2 = getterIcon2.bitmap
            if (icon2 != null) {
                // (H - iconSize) / 2 leaves equal space above and below the icon inside the badge.
                val expTop = Left + (H - iconSize) / 2
                val rectIcon1 = Paints.Rect
                rectIcon1.setWH(RealSizes.d13, expTop + RealSizes.d1, iconSize, iconSize)
                ImageDrawer2.DrawImage(canvas, icon2, rectIcon1, false)
            }

            val icon1 = getterIcon.bitmap
            if (icon1 != null) {
                val expTop = Left + (H - iconSize) / 2
                val rectIcon2 = Paints.Rect
                rectIcon2.setWH(RealSizes.d12, expTop, iconSize, iconSize)
                ImageDrawer2.DrawImage(canvas, icon1, rectIcon2, false)
            }

            // The layout's paint color is switched for each pass; the white pass comes last, which
            // leaves the paint white.
            slSubscribers.staticLayout.paint.color = 0xff000000.toInt()
            slSubscribers.draw(canvas, RealSizes.d13 + iconSize + RealSizes.d4, Left + RealSizes.d1, H)
            slSubscribers.staticLayout.paint.color = 0xffffffff.toInt()
            slSubscribers.draw(canvas, RealSizes.d12 + iconSize + RealSizes.d4, Left, H)
        }
        AppConstKt.drawGridRound(canvas, this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The veil always covers the full measured tile, whatever position the base layout gave
        // it.
        grayScreen.layout(0, 0, measuredWidth, measuredHeight)
        // Puts the button d5 inside the image's bottom-right corner; the offsets are added to
        // where super.onLayout has just placed it.
        val subscribeLeft = itemImage.measuredWidth - textSubscribe.measuredWidth - RealSizes.d5
        val subscribeTop = itemImage.measuredHeight - textSubscribe.measuredHeight - RealSizes.d5
        textSubscribe.offsetLeftAndRight(subscribeLeft)
        textSubscribe.offsetTopAndBottom(subscribeTop)
    }

    override fun changeData(data: DataItemDynamic) {
        // currentlySubscribed must be read before setData, which rewrites the veil's visibility.
        // E.g. veil visible and subscribe=true: setData hides the veil, then the fade-out runs.
        val subscribed = data.bool("subscribe")
        val currentlySubscribed = grayScreen.visibility != View.VISIBLE
        setData(data)
        // A fade runs only when the subscribe state actually changes. A missing flag leaves the
        // veil as setData set it.
        if (subscribed != null && currentlySubscribed != subscribed) {
            grayOut(grayScreen, subscribed)
        }
    }

    override fun setData(data: DataItemDynamic) {
        val isSubscribed = data.bool("subscribe")
        // The edit icon shows only when the item is marked editable and the current role is an
        // editor role.
        val isEditable = data.getBoolean(false, "community", "is_editable") && RoleHelper.isEditorRole
        if (isEditable) {
            imageEdit.visible()
        } else {
            imageEdit.gone()
        }
        val logoImage = data.getString(null, "community", "logo_image")
        // A null or blank logo falls back to a placeholder built from the title, or from an empty
        // string when the title is missing.
        if (logoImage.isNullOrBlank()) {
            itemImage.getter.setPlaceholder(data.string("community", "title").orEmpty())
        } else {
            itemImage.getter.setUrl(logoImage.createImageUrl())
        }
        itemTitle.text = data.getString("", "community", "title")
        // A missing color defaults to white, and a value parseColor rejects also ends up white.
        itemImage.setBackgroundColor(
            try {
                Color.parseColor(data.getString("#ffffff", "community", "color"))
            } catch (ex: Throwable) {
                0xffffffff.toInt()
            }
        )
        // Cancels any view animation on the veil before its visibility is set directly below.
        grayScreen.clearAnimation()
        when {
            // Without a subscribe flag neither the button nor the veil is shown.
            isSubscribed == null -> {
                textSubscribe.gone()
                grayScreen.gone()
            }
            else -> {
                textSubscribe.visible()
                // Subscribed tiles offer unsubscribe on a white button; the others offer subscribe
                // on a colored button with white text and keep the veil visible.
                textSubscribe.text = getStr(if (isSubscribed) "community_unsubscribe_button" else "community_subscribe_button")
                when {
                    isSubscribed -> {
                        textSubscribe.background = DrawableUtils.Round(0xffffffff.toInt(), RealSizes.d5)
                        Paints.SetText(textSubscribe, "OpenSans-SemiBold.ttf", 12, 0xff613bfe.toInt())
                    }
                    else -> {
                        textSubscribe.background = DrawableUtils.Round(0xff4dabff.toInt(), RealSizes.d5)
                        Paints.SetText(textSubscribe, "OpenSans-SemiBold.ttf", 12, 0xffffffff.toInt())
                    }
                }
                when {
                    isSubscribed -> {
                        grayScreen.gone()
                    }
                    else -> {
                        grayScreen.visible()
                    }
                }
            }
        }
        // The count is applied last; setSubscribersCount ignores it when unchanged.
        setSubscribersCount(data.int("community", "subscribers_count"))
    }

    companion object {
        /**
         * Shared by both icon getters and by the badge geometry in dispatchDraw.
         */
        private val iconSize = RealSizes.d14
    }

}
