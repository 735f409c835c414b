/*
 * Shows a full-screen QR scanner. A camera reader view from the IZxingHelper service fills the
 * screen, ScanFrameView dims everything except a centred rounded square, and ScanLineView sweeps a
 * gradient band inside that square, with torch and focus icons, an info text and any added buttons
 * arranged around it. onLayout fixes the square as rectTarget, and ScanFrameView recomputes the
 * same square from the topMargin and buttonsOffset that onMeasure copies into it, so the two
 * formulas must stay identical. Reads reach resultCallback only when all their corner points lie
 * inside rectTarget and the camera is enabled. A true result stops the camera and clears
 * onNoScanCompletion, which otherwise runs on detach.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Region
import android.graphics.Shader
import android.os.Build
import android.text.Layout
import android.view.View
import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.Events
import com.session.core.UIButtonGradient
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.wrap
import com.session.core.interfaces.IZxingHelper
import com.session.core.interfaces.IZxingQRListener
import com.session.core.interfaces.IZxingView
import com.session.core.sendEvent
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.IScreenNoResizeWithKeyboard
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.getOffset
import com.session.core.extensions.setNum
import com.session.core.extensions.set
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.ProgressTimer
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import java.util.ArrayList
import kotlin.math.max
import kotlin.math.min

/**
 * resultCallback receives the decoded text, the resume lambda and the context, and returns true
 * when it accepts the code; returning false leaves the camera running.
 */
@SuppressLint("ViewConstructor")
open class UIScreenRegQR(context: Context, title: CharSequence?, private var resultCallback: ((String, (() -> Unit), Context) -> Boolean)?) : BaseScreen(context), IZxingQRListener, IScreenNoResizeWithKeyboard {
    /**
     * When true, an accepted scan also sends Events.requestBack.
     */
    var performBackAfterScan = false
    companion object {
        /**
         * Side of the scan square as a fraction of the view width, so a width of 1000 gives a
         * square of 750; it is a shared companion var read by both onLayout and ScanFrameView.
         */
        var kRectWidth = 0.75f
        private val bottomRectMargin = RealSizes.d14
        private val buttonPadding = RealSizes.d16
        /**
         * Side of the torch and focus icons; a var because init shrinks it on low-aspect screens,
         * and being in the companion that change holds for every instance and for ScanFrameView's
         * copy of the square math.
         */
        private var heightCameraButtons = RealSizes.d60
        private var betweenCameraButtons = RealSizes.d40
        private val ButtonDivider = RealSizes.d2
        private val ButtonsDivider = RealSizes.d0
    }
    private var screenTitle: CharSequence? = title
    private var buttonsH = 0
    /**
     * Where the info text band begins, taken as the panel offset minus the offset of this screen's
     * own top layout.
     */
    private var topMargin = getOffset(TopLayout.Panel) - getOffset(getScreenTopLayout())
    /**
     * Null when no IZxingHelper is registered, which turns every camera call below into a no-op.
     * It is added before the init block's children, so it is drawn beneath the frame, line, icons
     * and buttons.
     */
    private val viewReader: IZxingView? = Helpers.get(IZxingHelper::class.java)?.createView(context)?.also {
        addView(it)
        it.setListener(this)
    }
    private val uiScanFrame = ScanFrameView(context)
    private val uiGradient = ScanLineView(context)
    /**
     * Runs on detach unless an accepted scan has cleared it first.
     */
    var onNoScanCompletion: ((Context) -> Unit)? = null
    private var textInfo: CharSequence = ScreenUtils.getStr("qr_info")
    /**
     * Built lazily on the first draw; setTextInfo drops it so the next draw rebuilds it from the
     * new text.
     */
    private var slTextInfo: StaticLayoutWrapper? = null
    /**
     * The scan square in this view's coordinates, written in onLayout and read by dispatchDraw and
     * by the point check in onQRCodeRead.
     */
    private var rectTarget = Rect()
    private val imageTorch: ResourceImageLayout = ResourceImageLayout(context).also {
        it.setResource("regqr_torch_png", false)
        it.click {
            // changeTorchState reports the resulting state; a missing reader counts as off, and
            // off is shown at half alpha.
            val isTorchOn = viewReader?.changeTorchState() == true
            it.setAlpha(if (isTorchOn) 1f else 0.5f)
        }
        it.setAlpha(0.5f)
    }
    private val imageFocus: ResourceImageLayout = ResourceImageLayout(context).also {
        it.setResource("regqr_focus_png", false)
    }
    fun setResultCallback(resultCallback: ((String, (() -> Unit), Context) -> Boolean)){
        this.resultCallback = resultCallback
    }
    fun setTextInfo(text: CharSequence){
        textInfo = text
        slTextInfo = null
        invalidate()
    }

    private val arrayicons = ArrayList<DataShellIcon>()
    private val buttons = ArrayList<UIButtonGradient>()
    /**
     * Handed to button actions and resultCallback so they can turn scanning back on once they
     * finish.
     */
    private val resume: () -> Unit = {
        viewReader?.isCameraEnabled = true
    }

    init {
        heightCameraButtons = if (AppConst.isLowAspect) RealSizes.d40 else heightCameraButtons
        setTag(UIBaseNavShell.IgnoreStack)
        setBackgroundColor(Color.BLACK)
        addView(uiScanFrame)
        addView(uiGradient)
        addView(imageTorch)
        addView(imageFocus)
    }

    /**
     * Each button adds HeightButton + ButtonsDivider to buttonsH, which moves the scan square up
     * and tells ScanFrameView how much room to leave below. A click disables the camera before the
     * action runs, so no code is delivered meanwhile, and the action gets resume to restart it.
     */
    fun addButton(textButton: CharSequence, buttonAction: (() -> Unit, Context) -> Unit): UIButtonGradient {
        val button = UIButtonGradient(context)
        button.setText(textButton)
        buttons.add(button)
        addView(button)
        buttonsH+=AppConst.HeightButton + ButtonsDivider
        button.setOnClickListener {
            viewReader?.isCameraEnabled = false
            buttonAction(resume,context)
        }
        return button
    }

    fun addIcon(icon: DataShellIcon){
        arrayicons.add(icon)
    }

    /**
     * The info text is drawn after the children so it lies above the dimmed frame, in the band
     * between topMargin and the top of rectTarget.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if(measuredWidth>0) {
            val horizontalShift = if (AppConst.isLowAspect) 0 else RealSizes.d20
            val layout = slTextInfo ?: Paints.GetSL(
                textInfo,
                measuredWidth - horizontalShift - horizontalShift,
                Layout.Alignment.ALIGN_CENTER,
                "OpenSans-Regular.ttf",
                if(AppConst.isLowAspect) 16 else 20,
                -1
            ).wrap().also { slTextInfo = it }
            canvas.save()
            canvas.translate(horizontalShift.toFloat(), topMargin.toFloat())
            val areaHeight = rectTarget.top - topMargin
            // A layout taller than the band minus f5 is scaled down about its horizontal centre
            // with its top kept in place; a band of 305, f5 of 5 and a 600-high layout give a
            // scale of 0.5. A shorter layout is instead centred vertically in the band.
            if (layout.height > areaHeight - RealSizes.f5) {
                val scale = (areaHeight - RealSizes.f5)/layout.height
                canvas.scale(scale, scale, layout.widthSl/2f, 0f)
            } else {
                canvas.translate(0f, (areaHeight - layout.height)/2f)
            }
            layout.draw(canvas)
            canvas.restore()
        }
    }
    override fun getBottomBarColor(): Int? = -0x9ec402
    override fun getIcons(): ArrayList<DataShellIcon>? = arrayicons
    override fun getScreenBottomLayout(): BottomLayout
        = BottomLayout.Bottom
    override fun getScreenTopLayout(): TopLayout
        = TopLayout.Top
    override fun getTitle(): CharSequence
        = screenTitle ?: ""

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach starts with the torch icon shown as off.
        imageTorch.setAlpha(0.5f)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onNoScanCompletion?.invoke(context)
    }
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = right - left
        val h = bottom - top
        val rectSize = (kRectWidth * w).toInt()
        val offset = bottomOverOffset + buttonsH
        val bottomFreeHeight = h - offset
        // The first term of the min is the lowest top that still leaves room below the square for
        // the icon row and two margins above the buttons and bottomOverOffset; the second centres
        // the square between topMargin and the bottom offset, lowered by d10. With h 2000, offset
        // 200, rectSize 750 and 100 for icons and margins, the first term is 950, so the square
        // rises only when centring would be lower than that.
        var rectTop = heightCameraButtons + bottomRectMargin + rectSize + bottomRectMargin
        rectTop = min(h - offset - rectTop, topMargin + (h - bottomOverOffset - topMargin - rectSize)/2 + RealSizes.d10)
        val rectLeft = (w - rectSize)/2
        rectTarget[rectLeft, rectTop, rectLeft + rectSize] = rectTop + rectSize
        uiGradient.layout(rectLeft, rectTop, rectLeft + rectSize, rectTop + rectSize)
        // The frame and reader cover the whole view; only the sweep line is confined to the
        // square.
        uiScanFrame.layout(0, 0, w, h)
        viewReader?.layout(0, 0, w, h)

        // The torch sits left of a betweenCameraButtons gap around the middle and the focus icon
        // to its right.
        val cameraButtonsLeft = (right - betweenCameraButtons)/2
        val imageTorchLeft = cameraButtonsLeft - heightCameraButtons
        // The icons sit at least bottomRectMargin below the square, or lower when that centres
        // them between the square's bottom and the top of the buttons.
        val imageTorchTop = max((rectTop + rectSize + bottomRectMargin), (rectTop + rectSize + bottomFreeHeight - heightCameraButtons)/2)
        imageTorch.layout(imageTorchLeft, imageTorchTop, imageTorchLeft + heightCameraButtons, imageTorchTop + heightCameraButtons)
        val imageFocusLeft = imageTorchLeft + betweenCameraButtons + heightCameraButtons
        imageFocus.layout(imageFocusLeft, imageTorchTop, imageFocusLeft + heightCameraButtons, imageTorchTop + heightCameraButtons)

        // The first button starts right after the free height. Each next one moves down by
        // HeightButton + ButtonsDivider.
        var buttonTop = bottomFreeHeight + ButtonsDivider
        buttons.forEach { buttonView ->
            buttonView.layout(buttonPadding, buttonTop, right - buttonPadding, buttonTop + UIButtonGradient.height)
            buttonTop += AppConst.HeightButton + ButtonsDivider
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the full size from both specs whatever their mode and measures each child to the
        // size it later gets in onLayout.
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val w = MeasureSpec.getSize(widthMeasureSpec)
        var rectSize = (kRectWidth * w).toInt()
        uiGradient.measure(getMeasureSpec(rectSize), getMeasureSpec(rectSize))
        // Must be set before measure, because ScanFrameView reads them when drawing.
        uiScanFrame.topMargin = topMargin
        uiScanFrame.buttonsOffset = buttonsH
        uiScanFrame.measure(getMeasureSpec(w), getMeasureSpec(h))
        viewReader?.measure(getMeasureSpec(w), getMeasureSpec(h))
        imageTorch.measure(getMeasureSpec(heightCameraButtons), getMeasureSpec(heightCameraButtons))
        imageFocus.measure(getMeasureSpec(heightCameraButtons), getMeasureSpec(heightCameraButtons))
        buttons.forEach { button ->
            button.measure(getMeasureSpec(w - buttonPadding * 2), getMeasureSpec(AppConst.HeightButton))
        }
        setMeasuredDimension(w, h)
    }

    fun onQRCodeRead(text: String) {
        // A null callback or a false result leaves the camera running; true stops it, clears
        // onNoScanCompletion so detaching won't report a missing scan, and optionally requests
        // back.
        if(resultCallback?.invoke(text, resume, context)==true){
            viewReader?.isCameraEnabled = false
            onNoScanCompletion = null
            if (performBackAfterScan) {
                Events.requestBack.sendEvent()
            }
        }
    }
    override fun handle(event: Int, data: Any?) {}
    override fun onCameraActive(active: Boolean) {}

    override fun onQRCodeRead(text: String, points: Array<PointF?>) {
        // Every point must be non-null and inside rectTarget, so a code only partly inside the
        // square is ignored; an empty points array passes, because all is true when there are no
        // elements.
        val started = points.all { it != null && rectTarget.contains(it.x.toInt(), it.y.toInt()) }
        if (!started) {
            return
        }
        // Reads that arrive while a button action or an accepted scan has disabled the camera are
        // dropped.
        if (viewReader?.isCameraEnabled == true) {
            onQRCodeRead(text)
        }
    }
    /**
     * Must be a child of a BaseScreen, because draw casts its parent to read bottomOverOffset;
     * topMargin and buttonsOffset are copied in by the parent's onMeasure.
     */
    class ScanFrameView(context: Context) : View(context) {
        private val getter = BitmapPaintGetter(this).setAnimation().also {
            it.setResource("qr_scanner_aim", RealSizes.d100, Color.WHITE)
        }
        var topMargin = 0
        var buttonsOffset = 0
        @SuppressLint("Range", "MissingSuperCall")
        override fun draw(canvas: Canvas) {
            val w = measuredWidth
            val h = measuredHeight
            val rectSize = (kRectWidth * w).toInt()
            val rectLeft = (w - rectSize)/2
            val h2 = (parent as View).measuredHeight

            var rectTop = heightCameraButtons + bottomRectMargin + rectSize + bottomRectMargin
            // Repeats the parent's onLayout formula, with its own height, the parent's measured
            // height and buttonsOffset in place of buttonsH, so that the hole lines up with
            // rectTarget.
            rectTop = min(h - (parent as BaseScreen).bottomOverOffset - buttonsOffset - rectTop, topMargin + (h2 - (parent as BaseScreen).bottomOverOffset - topMargin - rectSize)/2 + RealSizes.d10)

            canvas.save()
            // Paints.RectF is a shared object, so it is refilled here on every draw.
            val rect = Paints.RectF
            rect.setNum(rectLeft, rectTop, rectLeft + rectSize, rectTop + rectSize)
            val roundGridConstF = AppConstKt.roundGridConstF
            val path = Paints.ClipRound(rect, roundGridConstF)
            // Both branches clip the rounded square away so only the area around it gets dimmed;
            // clipOutPath is used from API 26 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutPath(path)
            } else {
                canvas.clipPath(path, Region.Op.DIFFERENCE)
            }
            // Translucent black over everything outside the square.
            canvas.drawColor(0x7700_0000)
            canvas.restore()

            val paint = Paints.StrokePaint.apply {
                color = Color.WHITE
                strokeWidth = RealSizes.f1
            }
            // The outline is drawn after restore, so the clip does not remove it.
            canvas.drawRoundRect(rect, roundGridConstF, roundGridConstF, paint)

            if (AppType.current.isKicksbacksApp()) {
                val bitmap = getter.getBitmap()
                if (bitmap != null) {
                    // The inset comes after the outline is stroked because it shrinks the shared
                    // rect to its centre half for the aim image.
                    rect.inset(rect.width()/4, rect.height()/4)
                    val imageRect = Paints.Rect
                    imageRect.set(rect)
                    ImageDrawer2.DrawImage(canvas, bitmap, imageRect, false, getter.getAnimationAlpha(80))
                }
            }
        }
    }
    /**
     * The paints are built once for all instances with a band heightConst high: paintSweepDown
     * fades from clear at the top to color1 at the bottom and paintSweepUp does the reverse, so
     * the bright edge leads in either direction.
     */
    class ScanLineView(context: Context) : View(context) {
        companion object {
            internal var heightConst = RealSizes.d60
            private val color1 = colorWithAlpha(-0x9ec402, 200)
            private val color2 = colorWithAlpha(-0x9ec402, 0)
            private var paintSweepUp = Paint().apply {
                isAntiAlias = true
                shader = LinearGradient(0f, 0f, 0f, heightConst.toFloat(), color1, color2, Shader.TileMode.CLAMP)
            }
            private var paintSweepDown = Paint().apply {
                isAntiAlias = true
                shader = LinearGradient(0f, 0f, 0f, heightConst.toFloat(), color2, color1, Shader.TileMode.CLAMP)
            }
        }
        private var hasAnimation = true
        private var rect: Rect? = null
        private var state = 0
        private var timeline: ProgressTimer? = null
        init {
            // A rounded background plus clipping to its outline keeps the band inside the square's
            // rounded corners.
            background = DrawableUtils.Round(Color.TRANSPARENT, AppConstKt.roundGridConst)
            setClipToOutlineSafe(true)
        }

        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            // The timer and band rect are built from the size seen at the first draw and reused
            // afterwards.
            val timeline = timeline ?: ProgressTimer(1500f, (measuredWidth + heightConst).toFloat()).also{ timeline = it }
            if(hasAnimation) {
                timeline.step()
            }
            canvas.save()
            val rect = rect ?: Rect(0, 0, measuredWidth, heightConst).also{ rect = it }
            // In state 0 a timer value of 0 puts the band's top at -heightConst, just above the
            // view, and a value of measuredWidth + heightConst puts it at measuredWidth, just
            // below; state 1 runs the other way. measuredWidth stands in for the height because
            // the parent measures this view square.
            when (state){
                0 -> {
                    canvas.translate(0f, timeline.value - heightConst)
                    canvas.drawRect(rect, paintSweepDown)
                }
                1 -> {
                    canvas.translate(0f, measuredWidth - timeline.value)
                    canvas.drawRect(rect, paintSweepUp)
                }
            }
            canvas.restore()
            // At the end of each pass the timer restarts and the direction flips between 0 and 1.
            if(timeline.isEnd()) {
                timeline.reset()
                state = (state + 1) % 2
            }
            // Invalidating from draw requests the next frame, which keeps the sweep moving.
            if(hasAnimation) {
                invalidate()
            }
        }
    }
}
