/*
 * Base view for navigation screens, plus extension helpers that build a screen's standard child
 * views on demand. BaseScreen keeps a list of screen components and forwards attach, detach and
 * layout to them, deferring list changes with post while it iterates them; its coroutines run on
 * the main thread until onDestroyScreen cancels the job. The getUI helpers create each standard
 * view (buttons, frames, scroll, recycle list, text, web view) once, store it as a keyed tag on
 * the screen and call layoutUIs, which stacks bottom views and anchors content between the frames.
 * Visibility listeners call layoutUIs again whenever one of these views becomes or stops being
 * GONE.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import com.session.core.components.IComponentScreen
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.garraria.EventHooks
import com.garraria.EventsUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.BaseApp
import com.session.core.extensions.getStr
import com.session.core.ui.IOnVisibilityChange
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.IKeyboardCloserExcludeViewRelativeLayout
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR

//----------------------------------------------------------------------------
open class BaseScreen(context: Context) : EventsUtils.BindedRelativeLayout(context),
    IScreen, IScreenGetUrl, IScreenHelpOverlay, CoroutineScope, IScreenAppearance, IScreenHasSupportButton, IScreenTopbarBackgroundOffset {

    /**
     * How far the shell's Panel top layout reaches past this screen's own top layout; 0 unless a
     * subclass overrides getScreenTopLayout.
     */
    val topOverOffset: Int
        get() = TopLayout.Panel.getOffset(this) - getScreenTopLayout().getOffset(this)
    /**
     * 0 when the screen has bottom tabs, and also 0 for the default Navigation bottom layout;
     * otherwise Navigation's offset minus the chosen layout's.
     */
    val bottomOverOffset: Int
        get() = if (hasBottomTabs()) 0 else BottomLayout.Navigation.getOffset() - getScreenBottomLayout().getOffset()
    /**
     * The literal is a Long beyond Int range; toInt keeps its 32-bit ARGB bit pattern as a
     * negative Int.
     */
    override fun getBottomBarColor(): Int? =
        0xFFEAEAEA.toInt()
    override fun hasBackButton(): Boolean = true
    override fun getScreenTopLayout(): TopLayout =
        TopLayout.Panel
    override fun getScreenBottomLayout(): BottomLayout =
        BottomLayout.Navigation
    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? =
        null
    /**
     * Cancelled only in onDestroyScreen, so coroutines launched in this scope survive detach and
     * reattach.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * Reads a Boolean tag under tagHasTabs that other code sets; a missing or non-Boolean value
     * counts as false.
     */
    fun hasBottomTabs(): Boolean = (getTag(tagHasTabs) as? Boolean) ?: false
    private val components = ArrayList<IComponentScreen>()
    override fun getComponents(): List<IComponentScreen> = components
    /**
     * True while attach or detach iterates components; changing the ArrayList then would make
     * forEach throw ConcurrentModificationException, so add and remove re-post themselves to run
     * later.
     */
    private var hasComponentCycle = false
    /**
     * A component added while the screen is attached gets onAttachScreen at once; one added before
     * that waits for onAttachedToWindow.
     */
    final override fun addComponent(component: IComponentScreen) {
        if (hasComponentCycle) {
            post { addComponent(component) }
            return
        }
        components.add(component)
        if (component.injectable) component.onInjected()
        if (isAttached) component.onAttachScreen(this)
    }

    /**
     * Reverses addComponent: detach and clear the screen reference only if attached, then
     * onDestroy for injectable components, then drop it from the list.
     */
    fun removeComponent(component: IComponentScreen) {
        if (hasComponentCycle) {
            post { removeComponent(component) }
            return
        }
        if (isAttached) {
            component.onDetachScreen()
            component.screen = null
        }
        if (component.injectable) component.onDestroy()
        components.remove(component)
    }

    var isAttached: Boolean = false
        private set
    /**
     * Stays true until the first detach, so it tells a first attach apart from a return to this
     * screen.
     */
    var isFirstAttached: Boolean = true
        private set

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        hasComponentCycle = true
        components.forEach {
            it.onAttachScreen(this)
        }
        hasComponentCycle = false
    }
    /**
     * The only place the job is cancelled; detaching alone leaves launched coroutines running.
     */
    open fun onDestroyScreen() {
        job.cancel()
    }

    /**
     * Components are detached before the flags change, so inside onDetachScreen isAttached still
     * reads true.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hasComponentCycle = true
        components.forEach {
            it.onDetachScreen()
            it.screen = null
        }
        hasComponentCycle = false
        isFirstAttached = false
        isAttached = false
        // The Back hook runs only after everything is marked detached.
        if (getLastMovementType() == NavShellMovementType.Back) {
            onDetachFromWindowAfterBack()
        }
    }

    open fun onDetachFromWindowAfterBack() {
    }

    override fun handle(what: Int, o: Any?) {
    }

    open fun offScreenHandle(what: Int, o: Any?) {
    }

    /**
     * Components and the OnScreenLayout hook run on every layout pass, after the children have
     * been placed.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        components.forEach { it.onLayout() }
        EventHooks.Run(this, EventHooks.OnScreenLayout)
    }

    override fun canNavigateToInAppUrl(): Boolean = true

    /**
     * Defaults to the class's simple name; getFullInAppUrl may append a child screen's value as a
     * page parameter.
     */
    override fun getInAppUrl(): String =
        javaClass.simpleName

    override fun getInAppName(): String? =
        title?.toString()

    override fun getInAppContent(): String? =
        null

    override fun hasSupportButton(): Boolean = true
    override fun getIcons(): ArrayList<DataShellIcon>? =
        null
    override fun getTitle(): CharSequence? =
        null
    override fun getShellPanelHeight(): Int? =
        UIShell.panelHeight
    override fun getTopBarVisibility(): Int? =
        null
    override fun getTopBarColor(): Int? =
        null
    override fun getTopBarForegroundColor(): Int? =
        null
    override fun isDrawScreenRound(): Boolean? =
        null
    override fun getTopbarBackgroundOffset(): Int =
        0
    open fun onKeyboardChanged() {

    }
    companion object {
        /**
         * Tag key read by hasBottomTabs.
         */
        val tagHasTabs = 1476498176
    }
}
//----------------------------------------------------------------------------

private const val keyUIButton = 0xe6000000.toInt()        // Первая кнопка внизу
private const val keySecondUIButton = 0x7a000000.toInt()  // Вторая кнопка внизу (над первой)
private const val keyThirdUIButton = 0x2d000000.toInt()   // Третья кнопка внизу
private const val keyTopFrame = 0x97000000.toInt()
private const val keyBottomFrame = 0x23000000.toInt()     // Корневой блок экрана внизу

private val keysButtons = listOf(keyUIButton, keyBottomFrame, keyTopFrame, keyThirdUIButton, keySecondUIButton)
private const val keyUIText = 0xe1000000.toInt()
private const val keyUIScroll = 0x81000000.toInt()        // Корневой блок контента
private const val keyUIRecycle = 0x5f000000.toInt()       // RecycleRequest
private const val keyUIContentFrame = 0x28000000.toInt()  // Блок контента(без скролла)
private const val keyUIWebView = 0x66000000.toInt()

/**
 * Every view stored under these keys is sized to fill the parent and anchored between the top and
 * bottom frames by layoutUIs.
 */
private val keysContent = listOf(keyUIText, keyUIScroll, keyUIRecycle, keyUIContentFrame, keyUIWebView)

/**
 * Created with centred text on first access; later reads return the same view.
 */
val IScreen.UIText: TextView
    get() = getUI(keyUIText) {
        TextView(it).apply {
            gravity = Gravity.CENTER
        }
    }

/**
 * The setter runs only when the web view is first created; on later calls it is ignored and the
 * stored view is returned.
 */
fun IScreen.getUIWebView(setter: ((WebView) -> Unit)? = null): WebView {
    return getUI(keyUIWebView) {
        WebView(it).also { view ->
            setter?.invoke(view)
        }
    }
}

/**
 * Returns the first component whose runtime type is T, or null if there is none.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <reified T> BaseScreen.component(): T? {
    return components.firstOrNull { it is T } as? T
}

fun IScreen.getFullInAppUrl(): String {
    return getFullInAppUrlInternal(this)
}

/**
 * Example: a screen with URL Host?x=1 whose child screen reports Tab yields Host?x=1&page=Tab;
 * without a query it yields Host?page=Tab. Only the child's own URL is appended, not its full one.
 */
private fun getFullInAppUrlInternal(o: Any): String {
    var url: String? = null
    if (o is IScreenGetUrl) {
        url = o.getInAppUrl()
        val sc = (o as View).searchChildScreen()
        if (sc != null) {
            val page = sc.getInAppUrl()
            url = if (url.contains("?")) {
                "$url&page=$page"
            } else {
                "$url?page=$page"
            }
        }
    }
    // Objects that are not IScreenGetUrl fall back to their class's simple name.
    return url ?: o.javaClass.simpleName
}

/**
 * Both buttons start with the ok string as text; layoutUIs places this one above the first button.
 */
val IScreen.SecondUIButton: UIButtonMigration
    get() {
        return getUI(keySecondUIButton) {
            UIButtonMigration(it).apply {
                text = getStr("ok")
            }
        }
    }

val IScreen.UIButton: UIButtonMigration
    get() {
        return getUI(keyUIButton) {
            UIButtonMigration(it).apply {
                text = getStr("ok")
            }
        }
    }

/**
 * Returns null without creating the button if it was never requested through UIButton.
 */
val IScreen.UIButtonOpt: UIButtonMigration?
    get() {
        return this.getUIOpt(keyUIButton)
    }

val IScreen.UIWebViewOpt: WebView?
    get() {
        return this.getUIOpt(keyUIWebView)
    }

/**
 * A ScrollView holds one child, so its first child is reused as the content column; on first
 * access a vertical LinearLayout is created and added to UIScroll, which is itself created on
 * demand.
 */
val IScreen.UILinear: LinearLayout
    get() {
        return UIScroll.let {
            if (it.childCount > 0) {
                return@let it.getChildAt(0) as LinearLayout
            } else {
                return@let LinearLayout(it.context).apply {
                    orientation = LinearLayout.VERTICAL
                    it.addView(this)
                }
            }
        }
    }

/**
 * lastVisible starts true because views are added visible; layoutUIs reruns only when a view
 * switches between GONE and not GONE, so INVISIBLE still keeps its space.
 */
private fun addListener(layout: RelativeLayout, ui: View) {
    var lastVisible = true
    if (ui is IOnVisibilityChange) {
        ui.setOnVisibilityChangeListener {
            val visibility = it != View.GONE
            if (lastVisible != visibility) {
                lastVisible = visibility
                layoutUIs(layout)
            }
        }
    } else {
        // Views without their own visibility callback are checked on every global layout pass.
        val l = ViewTreeObserver.OnGlobalLayoutListener {
            val visibility = ui.visibility != View.GONE
            if (lastVisible != visibility) {
                lastVisible = visibility
                layoutUIs(layout)
            }
        }
        // The listener follows the view's attach state, so it is only registered on the observer
        // of a live view tree.
        ui.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                ui.viewTreeObserver.addOnGlobalLayoutListener(l)
            }

            override fun onViewDetachedFromWindow(v: View) {
                ui.viewTreeObserver.removeOnGlobalLayoutListener(l)
            }
        })
    }
}

val IScreen.UIRecycle: UISessionRequestRecycle
    get() = getUI(keyUIRecycle) {
        UISessionRequestRecycle(it)

    }
val IScreen.UIRecycleOpt: UISessionRequestRecycle?
    get() = getUIOpt(keyUIRecycle)

val IScreen.UIScroll: ScrollView
    get() = getUI(keyUIScroll) {
        ScrollView(it)
    }
val IScreen.UIContentFrame: RelativeLayout
    get() = getUI(keyUIContentFrame) {
        RelativeLayout(it)
    }

// The same accessors under the names the screens call them by: getX() or getX(this), and
// lower-case properties.
fun IScreen.getUIRecycle(screen: IScreen = this): UISessionRequestRecycle = screen.UIRecycle
fun IScreen.getUIButton(screen: IScreen = this): UIButtonMigration = screen.UIButton
fun IScreen.getUILinear(screen: IScreen = this): LinearLayout = screen.UILinear
fun IScreen.getUIBottomFrame(screen: IScreen = this): RelativeLayout = screen.UIBottomFrame
fun IScreen.getUITopFrame(screen: IScreen = this): RelativeLayout = screen.UITopFrame
fun IScreen.getUIScroll(screen: IScreen = this): ScrollView = screen.UIScroll
fun IScreen.getUIText(screen: IScreen = this): TextView = screen.UIText
/**
 * JvmName renames these because a property getter such as UIRecycleOpt compiles to the same JVM
 * signature as getUIRecycleOpt().
 */
@JvmName("uiRecycleOpt") fun IScreen.getUIRecycleOpt(): UISessionRequestRecycle? = UIRecycleOpt
@JvmName("uiButtonOpt") fun IScreen.getUIButtonOpt(): UIButtonMigration? = UIButtonOpt
@JvmName("secondUIButton") fun IScreen.getSecondUIButton(): UIButtonMigration = SecondUIButton
@JvmName("uiContentFrame") fun IScreen.getUIContentFrame(): RelativeLayout = UIContentFrame
@JvmName("uiWebViewOpt") fun IScreen.getUIWebViewOpt(): WebView? = UIWebViewOpt
val IScreen.uiRecycle: UISessionRequestRecycle get() = UIRecycle
/**
 * Renamed getters keep these lower-case properties from clashing on the JVM with the getters of
 * UIButton, UIScroll and the getFullInAppUrl function.
 */
@get:JvmName("uIButtonOf") val IScreen.uIButton: UIButtonMigration get() = UIButton
@get:JvmName("uIScrollOf") val IScreen.uIScroll: ScrollView get() = UIScroll
@get:JvmName("fullInAppUrlOf") val IScreen.fullInAppUrl: String get() = getFullInAppUrl()
/**
 * Non-extension form for callers that pass the screen as an argument.
 */
@JvmName("getFullInAppUrlOf") fun getFullInAppUrl(screen: IScreen): String = screen.getFullInAppUrl()

@Suppress("UNCHECKED_CAST")
fun <D : View> IScreen.getUIOpt(key: Int): D? {
    return (this as RelativeLayout).getTag(key) as? D
}

@Suppress("UNCHECKED_CAST")
fun <D : View> IScreen.getUI(key: Int, creator: (Context) -> D): D {
    val layout = this as RelativeLayout
    val v = layout.getTag(key)
    return if (v == null) {
        creator(layout.context).apply {
            addListener(layout, this)
            layout.addView(this)
            // The tag is set before layoutUIs so the new view is found and placed in that same
            // pass.
            layout.setTag(key, this)
            layoutUIs(layout)
        }
    } else {
        v as D
    }
}

fun BaseScreen.isKeyboardOpen(): Boolean {
    // False when no nav shell is found.
    return (searchNavShell()?.isKeyBoardVisible())?:false
}

fun BaseScreen.closeKeyboard() {
    // Closes through whichever view has focus in the current activity; does nothing when there is
    // no activity or focused view.
    return BaseApp.currentActivity?.currentFocus?.let {
        KeyboardHelper.Close(it)
    }?: Unit
}

fun BaseScreen.openKeyboard(view: View) {
    KeyboardHelper.Open(view)
}

/**
 * Same call as requestBack but passes true to the shell; nothing happens without a nav shell.
 */
fun BaseScreen.requestBackToTop() {
    searchNavShell()?.let { shell ->
        shell.requestBack(true)
    }
}

fun BaseScreen.requestBack() {
    searchNavShell()?.let { shell ->
        shell.requestBack(false)
    }
}

@JvmName("searchChildScreenOf")
fun searchChildScreen(view: View): BaseScreen? = view.searchChildScreen()

/**
 * Prefers the view's own screenChild; otherwise, for a screen, the first component that reports a
 * non-null child; else null.
 */
fun View.searchChildScreen(): BaseScreen? {
    val a = this as? IScreenHasChild
    return a?.screenChild ?: let {
        this as? IScreen ?: return null
        for (c in this.components) {
            c.let {
                val a = c as? IScreenHasChild
                val s = a?.screenChild
                if (s != null) {
                    return s
                }
            }
        }
        null
    }
}

/**
 * Uses the view's plain tag, replacing any earlier one; the keyed tags set by getUI are separate
 * slots.
 */
fun BaseScreen.setIgnoreNavigation() {
    this.tag = UIBaseNavShell.IgnoreStack
}

/**
 * Fixed id so layoutUIs can anchor content views above this frame; the lint check is suppressed
 * for the literal id.
 */
@get:SuppressLint("ResourceType")
val IScreen.UIBottomFrame: RelativeLayout
    get() = getUI(keyBottomFrame) {
        IKeyboardCloserExcludeViewRelativeLayout(it).apply {
            id = 0x31D1
        }
    }

/**
 * Fixed id so layoutUIs can place content views below this frame.
 */
@get:SuppressLint("ResourceType")
val IScreen.UITopFrame: RelativeLayout
    get() = getUI(keyTopFrame) {
        RelativeLayout(it).apply {
            id = 0x34BC
        }
    }

// Stacks the visible bottom buttons and frames; content views fill the space between top and bottom frames.
private fun layoutUIs(uiRoot: RelativeLayout) {
    // Running offset from the screen bottom; with both buttons visible it ends at d5 plus two
    // button heights, which becomes the bottom frame's margin.
    var cBottom = 0
    // These hold view ids of the visible frames, used as ABOVE and BELOW anchors, not heights.
    var botomHeight: Int? = null
    var topHeight: Int? = null
    val button = (uiRoot.getTag(keyUIButton) as? View)?.takeIf { it.visibility != View.GONE }
    if (button != null) {
        // Layout params are reused across passes, so each field is set again every time.
        val lp = (button.layoutParams as? RelativeLayout.LayoutParams) ?: LPR.createMW().bottom().get()
        lp.width = LPR.MATCH.toInt()
        lp.height = LPR.WRAP.toInt()
        lp.bottomMargin = RealSizes.d5
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
        button.layoutParams = lp
        cBottom += lp.bottomMargin
        cBottom += AppConst.HeightButton
    }
    val button2 =
        (uiRoot.getTag(keySecondUIButton) as? View)?.takeIf { it.visibility != View.GONE }
    if (button2 != null) {
        // The default marginBottom is overwritten below by cBottom, which is 0 when the first
        // button is GONE.
        val lp = (button2.layoutParams as? RelativeLayout.LayoutParams)
            ?: LPR.createMW().bottom().marginBottom(AppConst.HeightButton).get()
        lp.width = LPR.MATCH.toInt()
        lp.height = LPR.WRAP.toInt()
        lp.bottomMargin = cBottom
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
        button2.layoutParams = lp
        cBottom += AppConst.HeightButton
    }
    (uiRoot.getTag(keyBottomFrame) as? View)?.takeIf { it.visibility != View.GONE }?.also { ui ->
        val lp = (ui.layoutParams as? RelativeLayout.LayoutParams)
            ?: LPR.createMW().bottom().get()
        lp.width = LPR.MATCH.toInt()
        lp.height = LPR.WRAP.toInt()
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
        lp.bottomMargin = cBottom
        ui.layoutParams = lp
        botomHeight = ui.id
    }
    (uiRoot.getTag(keyTopFrame) as? View)?.takeIf { it.visibility != View.GONE }?.also { ui ->
        val lp = (ui.layoutParams as? RelativeLayout.LayoutParams)
            ?: LPR.createMW().get()
        lp.width = LPR.MATCH.toInt()
        lp.height = LPR.WRAP.toInt()
        ui.layoutParams = lp
        topHeight = ui.id
    }
    // Content views exist only if their accessor was called; absent keys are skipped.
    for (cid in keysContent) {
        (uiRoot.getTag(cid) as? View) ?. let {
            var lp = (it.layoutParams as? RelativeLayout.LayoutParams)
                ?: LPR.create().get()
            lp.width = LPR.MATCH.toInt()
            lp.height = LPR.MATCH.toInt()
            // With a bottom frame the content stops at it; otherwise it keeps a margin equal to
            // the stacked buttons.
            if (botomHeight != null) {
                lp.addRule(RelativeLayout.ABOVE, botomHeight!!)
                lp.bottomMargin = 0
            } else {
                // Anchor 0 clears an ABOVE rule left from an earlier pass when the bottom frame
                // was visible.
                lp.addRule(RelativeLayout.ABOVE, 0)
                lp.bottomMargin = cBottom
            }
            // Below the top frame, or cleared with 0 when it is missing or GONE.
            lp.addRule(RelativeLayout.BELOW, topHeight ?: 0)
            it.layoutParams = lp
        }
    }
}
