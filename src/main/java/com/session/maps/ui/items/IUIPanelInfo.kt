/*
 * Shows a bottom card for a map marker: a store row with a round logo and name plus cashback text,
 * then a row with subscribe, shop and directions buttons. setData fills the card from a marker
 * item and then calls the subclass's setupData, while setupDefaults builds the view tree once. The
 * card sits in `linear`, which the user can drag down. onInterceptTouchEvent decides whether a
 * gesture is a drag, onTouchEvent moves the card, and a release far enough down fires
 * swipeCallback with Down. When the platform supports shadow layers, dispatchDraw paints the
 * card's white shadowed background itself and tracks the card's translation.
 */
package com.session.maps.ui.items

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.Core
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.displayWidth
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.api
import com.session.core.runUrl
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.swipe.EnumSwipeDirection
import com.session.core.utils.blue
import com.session.maps.ui.UILikesCheckbox
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.dynamic
import com.garraria.updater.int_
import com.garraria.updater.string
import kotlin.math.abs

abstract class IUIPanelInfo(context: Context): RelativeLayout(context) {

    internal val linear: LinearLayout
    /**
     * Three states for the current gesture: null while undecided, true once it is a vertical drag
     * handled here, and false when the touch is left to the children for the whole gesture.
     */
    private var decisionTouch: Boolean? = null
    private var startY = 0.0f
    /**
     * This is the card's translation at ACTION_DOWN; a drag adds its finger offset to it.
     */
    private var startTranslateY = 0.0f
    lateinit var markerData: DataResultDynamic.DataItemDynamic
        private set
    var swipeCallback: ((EnumSwipeDirection) -> Unit)? = null
    var callbackCanSwipe: ((EnumSwipeDirection) -> Boolean)? = null
    /**
     * Holds the laid-out name and cashback text from setData, drawn beside the logo by
     * drawStoreContainer.
     */
    private var slStore: StaticLayoutWrapper? = null
    private var storeId: Int = 0
    lateinit var storeData: DataResultDynamic
        private set
    private val viewStore: View
    private val getterStore: BitmapPaintGetter
    /**
     * This is true when setShadowLayerSafe accepted the shadow. dispatchDraw then paints the card
     * background, and setupDefaults skips the view's own background.
     */
    private var hasPaintCard = false
    private val paintCard: Paint
    private val textDistance: TextView
    private val buttonMarket: ResourceImageLayout
    protected val likesCheckbox: UILikesCheckbox
    private val buttonDirection: RelativeLayout
    var getDirectionsCallback: ((DataResultDynamic.DataItemDynamic) -> Unit)? = null

    init {
        elevationSafe(RealSizes.floatSize10)

        linear = object: LinearLayout(context) {
            // The shadowed background is drawn by the parent in dispatchDraw, so the parent must
            // redraw on every translation change or the background would lag behind a dragged
            // card.
            override fun setTranslationY(translationY: Float) {
                super.setTranslationY(translationY)
                this@IUIPanelInfo.invalidate()
            }
        }

        viewStore = object: View(context) {
            override fun onDraw(canvas: Canvas) {
                drawStoreContainer(canvas)
            }

            init {
                click(this) {
                    // storeData is lateinit, so a tap here before setData throws.
                    runUrl("/shop/card/" + storeData.int_("id"))
                }
            }
        }

        getterStore = BitmapPaintGetter(viewStore).setAnimation()

        val shadowPaint = Paint()
        shadowPaint.isAntiAlias = true
        shadowPaint.color = Color.WHITE
		hasPaintCard = setShadowLayerSafe(shadowPaint, RealSizes.floatSize10, 0.0f, RealSizes.floatSize2, Color.argb(
                40, 0, 0, 0))
        paintCard = shadowPaint

        textDistance = TextView(context)
        textDistance.gravity = Gravity.CENTER_HORIZONTAL

        val color = -10404866
        Paints.SetText(textDistance, "OpenSans-SemiBold.ttf", 15, color)
        textDistance.setPadding(RealSizes.intSize8, 0, RealSizes.intSize10, 0)

        buttonMarket = ResourceImageLayout(context)
        buttonMarket.svgColor = color
        buttonMarket.setResource("ic_post_shop_svg", false)
        buttonMarket.setPadding(RealSizes.intSize8, RealSizes.intSize8, RealSizes.intSize8, RealSizes.intSize8)

        click(buttonMarket) {
            runUrl("/shop/$storeId")
        }

        likesCheckbox = UILikesCheckbox(context)
        likesCheckbox.setOnCheckedChangeListener(object: UILikesCheckbox.Companion.CheckedChangeListener{
            override fun onCheckedChanged(buttonView: UILikesCheckbox, isChecked: Boolean) {
                // A user who is not logged in gets the toggle reverted without firing this
                // listener again and is sent to phone login; no request is made.
                if (Core.token.get() == null) {
                    buttonView.setSilently(!isChecked)
                    runUrl("/login/phone")
                    return
                }

                subscribe(isChecked)
            }
        })

        buttonDirection = RelativeLayout(context)
        buttonDirection.setBackgroundSafe(DrawableUtils.Combine(DrawableUtils.Ripple(0, 0x444F47D7, RealSizes.intSize10),
                DrawableUtils.RoundStroke(color, RealSizes.floatSize1, RealSizes.floatSize20)
        ))
        val imageView = ResourceImageLayout(context)
        imageView.setResource("ic_arrow_route_svg", false)
        imageView.svgColor = color
        buttonDirection.addView(imageView, LPR.create(RealSizes.intSize22, RealSizes.intSize22).centerV().
            marginLeft(RealSizes.intSize16).get()
        )

        buttonDirection.addView(textDistance, LPR.createWrap().rightOf(imageView).centerV().
            marginRight(RealSizes.intSize4).get()
        )

        click(buttonDirection) {
            // markerData is lateinit; this needs setData to have run first.
            getDirectionsCallback?.invoke(markerData)
        }
    }

    private fun drawStoreContainer(canvas: Canvas) {

        // The logo is clipped to a circle of heightStore size at the left edge, faded by the
        // loader's animation alpha; nothing is drawn until a bitmap exists.
        getterStore.bitmap?.let { bitmap ->
            val sz: Int = heightStore
            val rect = Paints.Rect
            rect.set(0, 0, sz, sz)
            canvas.save()
            canvas.clipPath(Paints.ClipCircle(rect))
            ImageDrawer2.DrawImage(canvas, bitmap, rect, true, true, getterStore.getAnimationAlpha(), true)
            canvas.restore()
        }

        slStore?.let {
            val sz = heightStore
            // The text starts heightStore plus 16 size units from the left, past the logo and a
            // gap, the same room that setData subtracts from the layout width.
            it.draw(canvas, sz + RealSizes.intSize16,  0, sz)
        }
    }

    open fun beforeOpen() {
        // A swipe down leaves the card translated, so this puts it back before the panel is shown
        // again.
        linear.translationY = 0.0f
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (hasPaintCard) {
            // The rect follows `linear` including its translation, so the drawn background moves
            // with a dragged card.
            Paints.RectF.setWH(linear.left, (linear.top + linear.translationY), linear.width, linear.height)
            canvas.drawRoundRect(Paints.RectF, RealSizes.floatSize10, RealSizes.floatSize10, paintCard)
        }
        super.dispatchDraw(canvas)
    }

    open val actualHeight: Int
        get() = measuredHeight

    // Touches above the card are never taken; elsewhere a vertical drag past the threshold starts a swipe
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        super.onInterceptTouchEvent(event)

        return when {
            event.action == MotionEvent.ACTION_DOWN -> {
                startY = event.y
                startTranslateY = linear.translationY
                // With the card dragged down by startTranslateY, a touch above that offset lands
                // in empty space and is refused for the whole gesture.
                decisionTouch = if (event.y < startTranslateY) false else null
                decisionTouch ?: false
            }

            decisionTouch == null -> {
                (abs(event.y - startY) > RealSizes.intSize10).also { decisionTouch = if (it) true else null }
            }

            else -> decisionTouch == true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (decisionTouch != true) {
            // Undecided touches that reach this view are consumed so the gesture stays here;
            // refused ones return false.
            return decisionTouch == null
        }

        if (event.action == MotionEvent.ACTION_MOVE) {
            // The finger's offset is added to the starting translation, e.g. startY 300,
            // startTranslateY 0, y 360 gives 60.
            val distance = event.y + startTranslateY - startY

            if (distance < 0f) {
                linear.translationY = 0f

                // Dragging above the start pins the card at 0 and moves the start point. A later
                // downward move then counts from here, not from the original touch.
                startTranslateY = 0f
                startY = event.y
            } else {
                linear.translationY = distance
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // Past 40 size units the swipe is reported and the card stays where it is; a shorter
            // drag springs back to 0 over 250 ms.
            if (linear.translationY > RealSizes.intSize40) {
                swipeCallback?.invoke(EnumSwipeDirection.Down)
            } else {
                ObjectAnimator.ofFloat(linear, "translationY", 0f).setDuration(250).start()
            }

        }
        super.onTouchEvent(event)
        return true
    }

    abstract fun setupData()

    fun setData(markerData: DataResultDynamic.DataItemDynamic) {
        this.storeId = markerData.getInteger(0, "store_id")
        this.markerData = markerData
        // A marker without a "store" object gets an empty one, so the lookups below fall back to
        // their defaults.
        this.storeData = markerData.dynamic("store") ?: DataResultDynamic()

        textDistance.text = markerData.getString("", "distance")
        likesCheckbox.isEnabled = true
        // setSilently sets the state without firing the listener, so filling in data never sends a
        // subscribe request.
        likesCheckbox.setSilently(storeData.getBoolean(null, "is_subscribe") ?: false)

        val storeName = storeData.string("name") ?: ""
        val logoPreview = storeData.getString(null, "logo_image")?.also {
            getterStore.setUrl(it.createImageUrl(ImageQualitySettings.FOUR_TILES_1x1_PRESET))
        }
        // Without a logo URL, the loader shows a placeholder built from the store name, which may
        // be empty.
        if (logoPreview == null) {
            getterStore.setPlaceholder(storeName)

        }

        val builder = chars()
        builder.size(17).color(Color.BLACK)
        builder.text(storeName)
        builder.line()
        builder.size(16).blue()

        val kickLoyalty = storeData.string("kick_loyalty_settings")?.notEmpty()
        val kickLoyaltyMax =  storeData.string("kick_max_loyalty_settings")?.notEmpty()

        kickLoyalty?.let {
            builder.text("${getStr("cashback")}: $it")
        }

        // The separator appears only when both the cashback and kickback values are non-empty.
        if (kickLoyalty != null && kickLoyaltyMax != null) {
            builder.text(" • ")
        }

        kickLoyaltyMax?.let {
            builder.text("${getStr("kickbacks")}: $it")
        }

        // The width is the display width minus 40 size units, the logo and the 16-unit gap.
        val sl = Paints.GetSL(builder, displayWidth - RealSizes.intSize40 - heightStore - RealSizes.intSize16, "OpenSans-Regular.ttf", 17, Color.BLACK)
        slStore = sl.wrap()

        viewStore.invalidate()
        // setupData runs last so the subclass sees markerData, storeData and the store row already
        // set.
        setupData()
    }

    /**
     * This adds `linear` and its rows as children, so it must run only once: adding a view that
     * already has a parent throws IllegalStateException.
     */
    internal fun setupDefaults() {
        linear.orientation = LinearLayout.VERTICAL
        // Consume clicks on the card
        click(linear) {

        }

        // With a drawn shadow, the card only needs a small elevation. Otherwise it gets its own
        // white rounded background, outline clipping and a larger elevation as its shadow.
        if (hasPaintCard) {
            linear.elevationSafe(RealSizes.floatSize1)
        } else {
            linear.setBackgroundSafe(DrawableUtils.Round(Color.WHITE, RealSizes.floatSize8, RealSizes.floatSize8, 0f, 0f))
            linear.setClipToOutlineSafe(true)
            linear.elevationSafe(RealSizes.floatSize10)
        }

        linear.addView(viewStore, LPR.create(heightStore).margins(paddingInCardConst, RealSizes.intSize8, paddingInCardConst).get())
        addView(linear, LPR.createMW().margins(paddingCardConst, paddingCardConst, paddingCardConst, paddingCardConst +
                RealSizes.intSize2).get())

        val relativeLayout = RelativeLayout(context)

        relativeLayout.addView(likesCheckbox, LPR.create(UILikesCheckbox.roundButtonHeightConst, UILikesCheckbox.roundButtonHeightConst).centerV().
            marginLeft(RealSizes.intSize8).get())

        relativeLayout.addView(buttonMarket, LPR.create(UILikesCheckbox.roundButtonHeightConst, UILikesCheckbox.roundButtonHeightConst).centerV().
            marginLeft(UILikesCheckbox.roundButtonHeightConst + RealSizes.intSize15).get())

        relativeLayout.addView(
            buttonDirection, LPR.create(LPR.WRAP.toInt(), RealSizes.intSize36).
            right().centerV().marginRight(paddingInCardConst + RealSizes.intSize2).get())

        linear.addView(relativeLayout, LPR.create(buttonPanelHeight).margins(0, RealSizes.intSize10, 0, RealSizes.intSize2).get())
    }

    /**
     * The checkbox has already flipped when this runs. Any failure puts it back to !isSelected,
     * and it stays disabled while a request is in flight so taps cannot overlap requests.
     */
    protected fun subscribe(isSelected: Boolean) {
        val marketHelper = Helpers.get(IMarketHelper::class.java)
        marketHelper?.marketApi ?: run {
            likesCheckbox.setSilently(!isSelected)
            return
        }

        likesCheckbox.isEnabled = false
        val data = DataResultDynamic()
        data.setInteger(storeId, "id")
        data.setBoolean(isSelected, "is_subscribe")
        val bodyJson = data.bodyJson

        val args = api.marketApi.getArgsForMarketStoreSettingsV2(arrayListOf(bodyJson))
        api.marketApi.postMarketStoreSettings.SendWithCallback(object: Request.ResponseCallback<DataResultDynamic>{

            override fun onError(response: Request.Response<DataResultDynamic>?) {
                likesCheckbox.isEnabled = true
                likesCheckbox.setSilently(!isSelected)
            }

            override fun onSuccess(response: Request.Response<DataResultDynamic>?) {
                likesCheckbox.isEnabled = true
                // Storing the new flag keeps storeData in step with the checkbox.
                storeData.setBoolean(isSelected, "is_subscribe")
            }
        }, args)
    }

    companion object {
        /**
         * The same size sets the logo circle, the store row height and the button row height.
         */
        private val heightStore = RealSizes.intSize50
        private val buttonPanelHeight = heightStore
        private val paddingCardConst = RealSizes.intSize8
        private val paddingInCardConst = paddingCardConst
        private val topPaddingCost = RealSizes.intSize6
        private val leftPaddingCost = RealSizes.intSize10

        private val roundCost = RealSizes.floatSize7
    }
}
