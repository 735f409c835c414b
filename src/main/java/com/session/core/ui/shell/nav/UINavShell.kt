/*
 * Hosts one current screen view and keeps earlier screens on a back stack, switching between them
 * as navigation and back events arrive. addContent and requestBack are the two transitions: each
 * reads and clears the one-shot nextMovementType, swaps currentContent, rebuilds or trims the
 * stack, then runs onNavigateToScreen before adding the view, so that tabs, appearance, icons,
 * title, brightness, help overlay and the back button are already set. handle turns shell events
 * into these transitions and then forwards every event to the screens still on the stack. A back
 * event's value is held in customResult and handed to the revealed screen once. createContentLPR
 * keeps the content's margins in step with the top layout, bottom padding, tabs, the keyboard and
 * any keyboard addon.
 */
package com.session.core.ui.shell.nav

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.session.core.AppConstKt
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Events
import com.session.core.Notifications
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.components.Component
import com.session.core.data.DataNavigationUpdate
import com.session.core.dialog.AbstractDialogView
import com.session.core.extensions.asInstance
import com.session.core.extensions.isAttachedToWindowSafe
import com.session.core.extensions.isDarkColor
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.splitTokenizer
import com.session.core.extensions.sendTracking as trackScreen
import com.session.core.interfaces.ILeakCanaryHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.UIEditorKeyboardAddon
import com.session.core.ui.UIShell
import com.session.core.ui.UITabbedScreen
import com.session.core.ui.shell.ComponentShellBrightness
import com.session.core.ui.shell.ComponentShellProgress
import com.session.core.ui.shell.DataShellIcon
import com.session.core.utils.LoggerCore
import com.session.core.utils.Player
import com.session.core.utils.Tests
import com.session.core.utils.ViewHelper
import com.garraria.AbstractActivity
import com.garraria.AppFlags
import com.garraria.Display
import com.garraria.EventHooks
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ThreadTransanction
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmaps
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.setting.SettingHelper
import com.garraria.setting.saveIfNotEqual
import com.garraria.shorts.LPR
import com.garraria.shorts.bind
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.JsonBuilder

import java.lang.ref.WeakReference

/**
 * Registered as an activity handler only while attached to a window (see onAttachedToWindow), so
 * it gets the lifecycle callbacks below only during that time.
 */
@SuppressLint("ViewConstructor")
class UINavShell(context: Context, shellId: Int = Urls.shellAny) :
    UIBaseNavShell(context, shellId), AbstractActivity.ActivityHandler {
    companion object {
        /**
         * Tag key set on a screen when it leaves the display, holding the movement type (Push,
         * Back, Tab) that replaced it.
         */
        internal val tagLastMovementType = EventsUtils.Id("tagLastMovementType")
    }

    /**
     * The screen now shown; it is never in stack at the same time, since addContent pushes the old
     * content and requestBack pops the new one.
     */
    var currentContent: View? = null
    override fun getCurrentView(): View? =
        currentContent
    /**
     * The current screen when it implements IScreenOnKeyBack; reassigned on every transition and
     * checked before any back event is acted on.
     */
    private var customBack: IScreenOnKeyBack? = null
    /**
     * Value carried by the last back event; requestBack passes it to the revealed screen's
     * onResult and then clears it, so it is delivered at most once.
     */
    private var customResult: Any? = null
    /**
     * One-shot override for the next transition: addContent falls back to Push and requestBack to
     * Back when it is null, and both reset it to null after reading it. A bottom tab click sets it
     * to Tab.
     */
    internal var nextMovementType: NavShellMovementType? = null
    val lastMovementType: NavShellMovementType
        get() {
            return currentMovementType
        }
    /**
     * Called with the screen whenever Component.injectScreen returns true for a BaseScreen, both
     * when a screen is pushed and when it is shown again by back.
     */
    var onInjectCallback: ((BaseScreen) -> Unit)? = null

    /**
     * Addon view that the last createContentLPR call chose to show; kept so the next call can
     * remove it when focus or keyboard state changes.
     */
    private var lastKeyboardAddon: UIEditorKeyboardAddon? = null

    /**
     * Earlier screens, oldest first; the last entry is the one back returns to. Entries may be
     * UIScreenDumb placeholders built from a URL, and entries tagged IgnoreStack are skipped and
     * destroyed by requestBack.
     */
    private val stack: ArrayList<View> = arrayListOf<View>()
    override fun getStack(): ArrayList<View> = stack
    override fun getStackSize(): Int {
            return stack.size
        }

    val componentShellBrightness = ComponentShellBrightness(this)
    val componentShellHelp = ComponentShellHelp(this)
    var componentProgress = ComponentShellProgress(this)

    /**
     * Rewrites the shared lprContent for the current screen; bottom is the keyboard height given
     * by setupContentLayout, and other callers pass 0. Example: Navigation layout with
     * bottomPadding 48, keyboard shown with bottom 600, a focused editor addon of height 100 and
     * no tabs gives bottomMargin 48 + 100 + 600 = 748, and the addon sits at 748 - 100 = 648. For
     * an IScreenNoResizeWithKeyboard screen the 600 is left out, so bottomMargin is 148 (plus
     * tabs), and the addon is placed at 48 + 600 instead.
     */
    private fun createContentLPR(bottom: Int = 0): LPR {
        val content = currentContent
        val isNoResizeWithKeyboard = content is IScreenNoResizeWithKeyboard
        val tabsVisible = content != null && componentTabs.hasTabs()
        val keyboardHeight = if (isNoResizeWithKeyboard) 0 else bottom

        // Cleared first so that, after this call, lastKeyboardAddon names only an addon picked in
        // this call.
        val oldAddon = lastKeyboardAddon
        lastKeyboardAddon = null

        var addon: UIEditorKeyboardAddon? = null
        var addonHeight = 0
        // An addon is used only while the keyboard is visible and the focused view is a UIEditor
        // that supplies one.
        if (isKeyBoardVisible()) {
            val editor = findFocus() as? UIEditor
            addon = editor?.keyboardAddon
            if (addon != null) {
                lastKeyboardAddon = addon
                addonHeight = addon.fixedHeight
            }
        }
        
        // Tab bar height counts only when the keyboard is hidden, or when the screen does not
        // resize with the keyboard; otherwise the keyboard covers the tabs.
        val bottomMargin = (if (customBottomLayout == BottomLayout.Navigation) Display.bottomPadding else 0) +
                (if (isKeyBoardVisible()) addonHeight + keyboardHeight else 0) +
                if (tabsVisible && (isNoResizeWithKeyboard || !isKeyBoardVisible())) UIShell.tabsBottomHeight else 0

        lprContent.margins(0, getOffset(customTopLayout, currentContent), 0, bottomMargin)

        if (addon != null) {
            lprKeyboardAddon.height(addon.fixedHeight)
            if (keyboardHeight > 0) {
                lprKeyboardAddon.marginBottom(bottomMargin - addon.fixedHeight)
            } else {
                lprKeyboardAddon.marginBottom(Display.bottomPadding + bottom)
            }

            // Adding and removing the addon is posted so it happens outside the current layout or
            // event pass; the identity check stops the same addon being added twice.
            val addonCopy = addon
            post {
                if (oldAddon != addonCopy) {
                    if (oldAddon != null)
                        oldAddon.removeFromParent()
                    addView(addonCopy, lprKeyboardAddon.get())
                }
            }
        } else if (oldAddon != null) {
            post {
                oldAddon.removeFromParent()
            }
        }

        return lprContent
    }

    /**
     * Only screens with an in-app URL that Urls does not hold as cached are handed to the leak
     * watcher and extracted from Component; cached screens and plain views are left alive.
     */
    private fun destroyScreen(content: View) {
        if (content is IScreenGetUrl) {
            if (!Urls.isCachedUrl(this, content.getInAppUrl())) {
                Helpers.get(ILeakCanaryHelper::class.java)?.watch(content, "Screen destroyed")

                Component.extractScreen(content)
            }
        }

    }

    /**
     * Exceptions from drawing the children are printed and swallowed, so the rounded edge and the
     * title below are still drawn.
     */
    override fun dispatchDraw(canvas: Canvas) {
        try {
            super.dispatchDraw(canvas)
        } catch (err: Throwable) {
            err.printStackTrace()
        }

        // The rounded edge is drawn at the lower edge of the top area, i.e. the top offset plus
        // the screen's extra top bar background offset, and only when that sum is positive.
        if (isNeedDrawScreenRound) {
            val heightTop = getOffset(customTopLayout, this)
            val height = heightTop + topbarBackgroundOffset
            if (height > 0) {
                AppConstKt.drawScreenRound(canvas, 0, height, 0)
            }
        }
        componentTitle.draw(canvas)
    }

    /**
     * Created once on the first drawShadow call and reused; only its alpha changes between calls.
     */
    private var paintShadow: Paint? = null

    /**
     * Draws a gradient strip RealSizes.intSize7 high across the full width at the top of the
     * canvas, fading from darker to clear; alpha 0xff draws it at full strength. Uses the shared
     * Paints.Rect, so the rect holds these bounds afterwards.
     */
    fun drawShadow(canvas: Canvas, alpha: Int = 0xff) {
        var paint = paintShadow
        if (paint == null) {
            paint = Paint()
            paint.isAntiAlias = true
            val gr = LinearGradient(
                0F,
                0F,
                0F,
                RealSizes.intSize7.toFloat(),
                intArrayOf(0x55000000, 0x11000000, 0x00000000),
                floatArrayOf(0F, 0.5F, 1F),
                Shader.TileMode.CLAMP
            )
            paint.shader = gr
            paintShadow = paint
        }

        paint.alpha = alpha
        val r = Paints.Rect
        r.set(0, 0, measuredWidth, RealSizes.intSize7)
        canvas.drawRect(r, paint)
    }

    private val isMainShell get() = shellId == Urls.shellMain
    private val isTokenShell get() = shellId == Urls.shellToken

    // 0 for the first root tab, 1 for any other root tab, null when the screen is not a root tab
    private fun getRootLevel(screen: View): Int? {
        // Anything after the first '?' is dropped before matching tab URLs, so a tab URL with a
        // query still counts as that root tab. Without a rootManager every screen gets null.
        if (screen is IScreenGetUrl) {
            var url = screen.getInAppUrl()
            if (url != null) {
                if (url.contains("?")) {
                    url = url.splitTokenizer('?')[0]
                }
                val rm = rootManager
                if (rm != null) {
                    val index = rm.tabsInternal.indexOfFirst { it.url == url }
                    if (index == -1)
                        return null
                    return if (index == rm.firstIndex) 0 else 1
                }
            }
        }
        return null
    }

    /**
     * Runs just before a screen is pushed onto the stack, on the screen and then on each of its
     * components that implements IScreenOnAddToStack.
     */
    private fun onAddToStack(content: View) {
        (content as? IScreenOnAddToStack)?.onAddToStack()
        (content as? IScreen)?.components?.forEach {
            (it as? IScreenOnAddToStack)?.onAddToStack()
        }
    }

    /**
     * Runs for every screen that becomes current, whether by addContent or by requestBack. Bottom
     * tabs are shown only when the screen's URL equals one of the root tabs and there are at least
     * two tabs; unlike getRootLevel, the URL is compared with its query string still attached. The
     * tagHasTabs tag records the result on the screen.
     */
    private fun onNavigateToScreen(screen: View) {
        val rm = rootManager?.tabsInternal
        if (rm != null) {
            val url = (screen as? IScreenGetUrl)?.getInAppUrl()
            val index = rm.indexOfFirst { it.url == url }
            if (index != -1 && rm.size > 1) {
                screen.setTag(BaseScreen.tagHasTabs, true)
                // The click listener is kept by componentTabs, so it holds the screen only through
                // a weak reference.
                val refScreen = WeakReference(screen)
                componentTabs.setBottomTabs(rm, index) {
                    try {
                        // Clicking another tab opens that tab's URL with Tab movement; clicking
                        // the current tab tells the screen through onSameTabClicked. Exceptions
                        // are logged instead of reaching the tab view.
                        if (it != index) {
                            rm.getOrNull(it)?.url?.let {
                                nextMovementType = NavShellMovementType.Tab
                                Urls.runAnyUrl(context, it)
                            }
                        } else {
                            val scr = refScreen.get()
                            if (scr is IScreenSameTabClick) {
                                scr.onSameTabClicked()
                            }
                        }
                    } catch (err: Exception) {
                        Logger.send(err)
                    }
                }
            } else {
                screen.setTag(BaseScreen.tagHasTabs, false)
                componentTabs.hideBottomTabs()
            }
        } else {
            componentTabs.hideBottomTabs()
            screen.setTag(BaseScreen.tagHasTabs, false)
        }

        // Must run after the tab setup above, because onSetAppearance picks the bottom layout from
        // componentTabs.hasTabs().
        onSetAppearance(screen)

        onNavigateToView(screen, DataNavigationUpdate.All)
        listOfNavigateListeners.forEach {
            it.invoke(screen)
        }

        if (Tests.CleanAllCacheEveryTransition) {
            // Replace every restorable screen in the stack by a lightweight placeholder
            stack.forEachIndexed { index, v ->
                if (v !is UIScreenDumb)
                    (v as? IScreenGetUrl)?.let { screen ->
                        val url = screen.getFullInAppUrl()
                        // Only entries whose full URL can be run again are swapped for
                        // placeholders; other entries stay as live views.
                        if (url != null && screen.canNavigateToInAppUrl() && Urls.canRun(url)) {
                            destroyScreen(stack[index])
                            stack[index] = UIScreenDumb(context, url)
                        }
                    }
            }
            // After the stack is thinned, bitmap, image, log and setting memory caches are emptied
            // and a garbage collection is requested.
            ResourceBitmaps.Clean()
            ImageLoader.cleanMemCache()
            LoggerCore.queueLastLog.clear()
            SettingHelper.Storage.StorageHashMap.forEach {
                (it.value as SettingHelper.Storage).clearMemoryCache()
            }
            System.gc()
        }
    }

    /**
     * Refreshes the current screen's shell state; a null update refreshes everything
     * (DataNavigationUpdate.All).
     */
    fun onNavigateToView(update: DataNavigationUpdate? = null) {
        currentContent?.let { cc ->
            onNavigateToView(cc, update ?: DataNavigationUpdate.All)
        }
    }

    /**
     * Applies a screen's look to the shell. For top bar color and foreground, the first component
     * that returns a value wins over the screen's IScreenAppearance. A null bar color counts as
     * dark when the status bar style is chosen; that setup is posted and goes to the enclosing
     * dialog if there is one, else to the activity.
     */
    private fun onSetAppearance(content: View) {
        val topBar = (content as? IScreen)?.components?.firstNotNullOfOrNull { it.topBarColor }
            ?: (content as? IScreenAppearance)?.getTopBarColor()
        val bottomBar = (content as? IScreenAppearance)?.getBottomBarColor()
        // Screens that do not implement IScreenAppearance get the rounded edge.
        isNeedDrawScreenRound = (content as? IScreenAppearance)?.isDrawScreenRound() ?: true
        setTopBarColor(topBar)
        setTopBarForegroundColor(
            (content as? IScreen)?.components?.firstNotNullOfOrNull { it.topBarForegroundColor }
                ?: (content as? IScreenAppearance)?.getTopBarForegroundColor())
        setBottomBarColor(bottomBar)
        val isDarkTopBar = topBar == null || topBar.isDarkColor()
        val isDarkBottomBar = bottomBar == null || bottomBar.isDarkColor()
        post {
            val dialog = dialog
            if (dialog != null) {
                dialog.setupStatusBar(isDarkTopBar, isDarkBottomBar)
            } else {
                (context as? BaseActivity)?.setupStatusBar(isDarkTopBar, isDarkBottomBar)
            }
        }

        // Tabbed screens always use the Panel top layout; other screens default to Panel unless
        // they choose otherwise.
        setTopLayout(if (content is UITabbedScreen) {
            TopLayout.Panel
        } else {
            (content as? IScreenAppearance)?.getScreenTopLayout() ?: TopLayout.Panel
        })
        // Visible tabs force the Navigation bottom layout, whatever the screen asks for.
        setBottomLayout(if (componentTabs.hasTabs()) {
            BottomLayout.Navigation
        } else {
            (content as? IScreenAppearance)?.getScreenBottomLayout() ?: BottomLayout.Navigation
        })

        topbarBackgroundOffset = (content as? IScreenTopbarBackgroundOffset)?.getTopbarBackgroundOffset() ?: 0

        val newPanelHeight = (content as? IScreenAppearance)?.getShellPanelHeight() ?: UIShell.panelHeight
        // Layout is requested only when the panel height really changes.
        if (newPanelHeight != panelHeight) {
            panelHeight = newPanelHeight
            requestLayout()
        }

        topBarContainer.visibility = (content as? IScreenAppearance)?.getTopBarVisibility() ?: View.VISIBLE
    }

    /**
     * Builds the icon list in a fixed order: search icons first, then each component's icons, then
     * the screen's own. Search visibility and query are read before setIcons, and a visible search
     * with a query is shown again with that query afterwards.
     */
    private fun setupIcons(content: View) {
        val icons = arrayListOf<DataShellIcon>()
        (content as? IScreen)?.let { screen ->
            componentSearch.setupIcons(screen, icons)
            screen.components.forEach { component ->
                component.icons?.let { icons.addAll(it) }
            }
            screen.getIcons()?.let {
                icons.addAll(it)
            }
        }
        setupFilter(this, icons, content)
        val showSearch = componentSearch.isVisible()
        var query = componentSearch.filterContent
        setIcons(icons)
        // With showSupportButton false (set in init), the support icon is added unless the first
        // component that answers, or else the screen, returns false; no answer at all counts as
        // yes.
        if (!showSupportButton) {
            var isSupport = (content as? IScreen)?.components?.firstNotNullOfOrNull { it.hasSupportButton() }
                ?: (content as? IScreenHasSupportButton)?.hasSupportButton()
            if (isSupport != false) {
                addSupportIcon()
            }
        } else {
            addSupportIcon()
        }
        bringSearchToFront()

        if (showSearch && query != null) {
            componentSearch.showFrameSearchVisible(query, false)
        }

        layoutIcons()
    }

    /**
     * The first non-null component title wins over the screen's title; a null result shows an
     * empty title. Views that are not IScreen leave the title unchanged.
     */
    private fun setupTitle(content: View) {
        if (content is IScreen) {
            val title = content.components.firstNotNullOfOrNull { it.title }
                ?: content.title
            setTitleText(title ?: "")
        }
    }

    /**
     * Walks the whole view subtree and unbinds every EventsUtils.EventHandler in it, not only the
     * root.
     */
    private fun unbindAll(content: View) {
        if (content is EventsUtils.EventHandler) {
            EventsUtils.Unbind(content)
        }
        if (content is ViewGroup) {
            for (i in 0 until content.childCount)
                unbindAll(content.getChildAt(i))
        }
    }

    /**
     * Extra height per screen added to the top bar background in onDraw and to the rounded edge
     * position in dispatchDraw.
     */
    private var topbarBackgroundOffset = 0

    override fun addContent(content: View) {
        addContent(content, false)
    }

    /**
     * Each listener is called with the new screen after every transition; there is no way to
     * remove one.
     */
    private val listOfNavigateListeners = arrayListOf<(content: View) -> Unit>()

    fun addOnNavigateListener(listener: (content: View) -> Unit) {
        listOfNavigateListeners.add(listener)
    }

    /**
     * Pushes content as the new current screen. Content from another Context is ignored with no
     * effect. With isReset false the old screen goes onto the stack; with isReset true the old
     * screen and every stacked screen are destroyed and the stack is emptied.
     */
    fun addContent(content: View, isReset: Boolean) {
        if (context != content.context)
            return
        val mt = nextMovementType
        currentMovementType = mt ?: NavShellMovementType.Push
        nextMovementType = null

        Urls.checkSingleton(content)

        val oldContent = currentContent

        currentContent = content
        customBack = content as? IScreenOnKeyBack

        // The leaving screen is unbound and tagged with the movement type before its view is
        // removed.
        if (oldContent != null) {
            unbindAll(oldContent)
            oldContent.setTag(tagLastMovementType, currentMovementType)
            removeView(oldContent)
        }
        if (!isReset) {
            if (oldContent != null) {
                onAddToStack(oldContent)
                stack.add(oldContent)
            }
        } else {
            if (oldContent != null)
                destroyScreen(oldContent)

            stack.forEach { destroyScreen(it) }
            stack.clear()
        }

        (content as? IScreenGetUrl)?.let { screen ->
            if (Component.injectScreen(screen)) {
                if (screen is BaseScreen) {
                    onInjectCallback?.invoke(screen)
                }
            }
            screen.components.forEach {
                it.screen = screen
            }
            // Opening a screen already in the stack drops it and everything above it
            val url = screen.getInAppUrl()
            if (!url.isNullOrEmpty()) {
                val index = stack.indexOfFirst { (it as? IScreenGetUrl)?.getInAppUrl() == url }
                // Example: stack [A, B, C] and B is opened again; index is 1 and the loop runs
                // twice, each time removing at index 1, leaving [A]. Removed entries other than
                // the incoming screen are destroyed.
                if (index != -1) {
                    for (i in index until stack.size) {
                        val it = stack.removeAt(index)
                        if (it != screen) {
                            destroyScreen(it)
                        }
                    }
                }
            }
        }

        // A root tab trims the stack from the top while the top entry is not a root tab or is at
        // the same or a deeper level. Example: [Home(0), X, Tab2(1)] and Tab3(1) arrives: Tab2 and
        // X are removed, Home stops the loop, giving [Home]. Opening Home(0) removes everything.
        var level = getRootLevel(content)
        if (level != null) {
            while (stack.size > 0) {
                val it = stack.last()
                val lvl = getRootLevel(it)
                if (lvl == null || level <= lvl) {
                    if(it != content) {
                        destroyScreen(it)
                    }
                    stack.remove(it)
                } else {
                    break
                }
            }
        }

        // Makes the stack bottom the first root tab: if the bottom entry is not at level 0, a
        // placeholder for the first tab is inserted at index 0. When the bottom entry is not a
        // root tab, or the stack is empty, the incoming screen's level decides, so opening Home on
        // an empty stack inserts nothing while opening Tab2 inserts a Home placeholder.
        rootManager?.let { rm ->
            val first = stack.firstOrNull()
            first?.let { getRootLevel(first) }?.let { level = it }
            if (level == null || level!! != 0) {
                rm.tabsInternal.getOrNull(rm.firstIndex)?.url?.let {
                    stack.add(0, UIScreenDumb(context, it))
                }
            }
        }

        onNavigateToScreen(content)
        EventHooks.Run(content, EventHooks.OnNavigateFirst)

        try {
            content.removeFromParent()
            // Index 0 puts the content beneath the shell's own children, so the top bar and other
            // overlays draw over it.
            addView(content, 0, createContentLPR().get())
        } catch (err: Exception) {
            // If adding fails, every other child is removed and added again with its old layout
            // params, then back is requested so the previous screen returns.
            Logger.send("ErrorContent", err)
            if(oldContent != null) {
                removeView(oldContent)
            }
            val old = arrayListOf<View>()
            IntRange(0, childCount - 1).map { getChildAt(it) }.forEach {
                if (it != content && it != null)
                    old.add(it)
            }
            val lprs = arrayListOf<ViewGroup.LayoutParams>()
            old.forEach { view -> lprs.add(view.layoutParams) }
            try {
                removeAllViews()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            old.forEachIndexed { index, it -> addView(it, lprs[index]) }
            requestBack(false)
        }
    }

    /**
     * After the event is handled, every BaseScreen on the stack gets it through offScreenHandle;
     * the early returns for a blocked back skip that forwarding.
     */
    override fun handle(id: Int, value: Any?) {
        super.handle(id, value)

        // The value must be a View; it is dropped from the stack and also tagged IgnoreStack,
        // which replaces any other tag on it.
        if (Events.requestRemoveFromStack == id) {
            val removeView = value as View
            stack.remove(removeView)
            removeView.setTag(IgnoreStack)
        } else if (Events.requestBack == id) {
            if (customBack?.isBlockBack() == true)
                return
            // Going back to a screen class skips every screen above the last instance of it
            val klass = (value as? Class<*>)
            if (klass != null) {
                val find = stack.firstOrNull { klass.isInstance(it) }
                if (find != null) {
                    // Example: stack [A, S1, B, C] and value S::class: S1 is found, then C and B
                    // are tagged going down from the top until S1 stops the loop, so requestBack
                    // discards C and B and shows S1. Index 0 is never tagged, and if no entry
                    // matches nothing is tagged and back goes one step.
                    for (i in stack.size - 1 downTo 1) {
                        if (!klass.isInstance(stack[i])) {
                            stack[i].setTag(IgnoreStack)
                        } else {
                            break
                        }
                    }
                }
            }
            // Whatever value came with the event, a Class included, is what the revealed screen
            // receives in onResult.
            customResult = value
            requestBack(false)
        } else if (Events.requestBackToTop == id) {
            if (customBack?.isBlockBack() == true)
                return
            customResult = value
            requestBack(true)
        } else if (Events.requestBackToHome == id) {
            if (customBack?.isBlockBack() == true)
                return
            customResult = value
            requestBack(true)
        } else if (Events.toContentUrl == id) {
            if (Urls.shellMain == shellId) {
                run(value as String)
            }
        } else if (Events.toContentUI == id) {
            if (Urls.shellMain == shellId ||
                Urls.shellProfile == shellId ||
                Urls.shellToken == shellId
            ) {
                addContent(value as View)
            }
        } else if (Events.eventSocketData == id || Events.eventPushUrl == id) {
            currentView?.let { cv ->
                (value as? String)?.let { serialized ->
                    sendEventUrlUpdate(cv, DataResultDynamic(JsonBuilder.create().set("url", serialized).toString()))
                }
                (value as? DataResultDynamic)?.let { drd ->
                    sendEventUrlUpdate(cv, drd)
                }
            }
        } else if (Display.data.id == id) {
            // Called without a keyboard height, so the new margins count no keyboard height until
            // setupContentLayout passes one.
            currentContent?.let {
                it.layoutParams = createContentLPR().get()
            }
            componentTabs.relayout()
            componentShellHelp.relayout()
        } else if (UIShell.eventKeyboardChange == id) {
            (currentContent as? BaseScreen)?.let { screen ->
                screen.components.forEach {
                    it.onKeyboardChanged()
                }
                screen.onKeyboardChanged()
            }
        }

        stack.forEach { screen ->
            (screen as? BaseScreen?)?.let {
                it.offScreenHandle(id, value)
            }
        }
    }

    fun hasHelpOverlay(): Boolean {
        return componentShellHelp.hasHelpOverlay()
    }

    /**
     * Each flag in update turns on one refresh step. Player.Close runs on every call, with its
     * errors printed, so anything playing stops on every navigation.
     */
    private fun onNavigateToView(screen: View, update: DataNavigationUpdate) {
        if (update.brightness)
            setupBrightness(screen)
        if (update.icons)
            setupIcons(screen)
        if (update.title)
            setupTitle(screen)
        if (update.help)
            setupHelpOverlay(screen)
        // An IScreen shows back only when the stack is not empty, it is not a root tab and it
        // wants a back button; other views show back whenever the stack is not empty.
        if (update.back) {
            if (screen is IScreen) {
                if (stack.isNotEmpty()) {
                    setBack(if (getRootLevel(screen) == null) screen.hasBackButton() else false)
                } else {
                    setBack(false)
                }
            } else {
                setBack(stack.size > 0)
            }
        }
        try {
            Player.Close()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        if (update.tracking) {
            trackScreen(screen)
        }
        if (AppFlags.Counters) {
            (screen as? IScreenGetUrl)?.let { screenObject ->
                val url = screenObject.getFullInAppUrl()
                if (url != null) {
                    ThreadTransanction.AppLog.log("TestCounters", "screen $url")
                }
            }
        }
        if (isMainShell) {
            BaseApp.current.let { app ->
                if (app.debugable) {
                    if (isAttachedToWindowSafe()) {
                        // Remember the current navigation path so a debug build can restore it
                        post {
                            val list = arrayListOf<String>()
                            stack.forEach {
                                (it as? IScreenGetUrl?)?.let { screen2 ->
                                    screen2.getFullInAppUrl()?.let { url ->
                                        if (Urls.canRun(url)) {
                                            // Remove-then-add keeps one copy of each URL at its
                                            // latest position: [a, b, a] becomes [b, a]. The
                                            // current screen's URL is appended last.
                                            list.remove(url)
                                            list.add(url)
                                        }
                                    }
                                }
                            }
                            (screen as? IScreenGetUrl)?.let { screen2 ->
                                screen2.getFullInAppUrl()?.let { url ->
                                    if (Urls.canRun(url)) {
                                        list.remove(url)
                                        list.add(url)
                                    }
                                }
                            }
                            Core.nextDebugableUrls.save(list)
                        }
                    }
                }
            }
        }
        (screen as? IScreenGetUrl)?.getInAppUrl()?.let { url ->
            Notifications.closeNotification(url)
        }

        EventHooks.Run(screen, EventHooks.OnNavigate)
    }

    /**
     * Clears the target's tag so it will not be skipped, and tags every entry above it
     * IgnoreStack, so one requestBack lands on the target. If the view is not in the stack nothing
     * is tagged and back goes one step.
     */
    fun requestBackTo(view: View) {
        var isFind = false
        stack.forEach {
            if (it == view) {
                isFind = true
                it.setTag(null)
            } else {
                if (isFind) {
                    it.setTag(IgnoreStack)
                }
            }
        }
        requestBack(false)
    }

    /**
     * Does nothing on an empty stack. To top shows stack[0] and destroys the rest. Otherwise pops
     * until an entry without IgnoreStack, destroying skipped entries; the last remaining entry is
     * taken even if tagged. Example: [A, B(ignored), C(ignored)] destroys C and B and shows A. The
     * screen that was shown is always unbound, removed and passed to destroyScreen.
     */
    override fun requestBack(isToTop: Boolean) {
        if (stack.size > 0) {
            val mt = nextMovementType
            currentMovementType = mt ?: NavShellMovementType.Back
            nextMovementType = null
            var finishedView: View
            if (!isToTop) {
                // Screens marked with IgnoreStack are skipped and destroyed
                do {
                    finishedView = stack.removeAt(stack.size - 1)
                    if (stack.size > 0) {
                        if (finishedView.tag != IgnoreStack) {
                            break
                        } else {
                            destroyScreen(finishedView)
                        }
                    } else {
                        break
                    }
                } while (true)
            } else {
                finishedView = stack[0]
                stack.forEach { if (it != finishedView) destroyScreen(it) }
                stack.clear()
            }

            currentContent?.let {
                unbindAll(it)
                it.setTag(tagLastMovementType, currentMovementType)
                removeView(it)
                destroyScreen(it)
            }
            // A screen shown again is injected again and its components are pointed back at it,
            // just as in addContent.
            val screen = (finishedView as? IScreenGetUrl)
            if (screen != null) {
                if (Component.injectScreen(screen)) {
                    if (screen is BaseScreen) {
                        onInjectCallback?.invoke(screen)
                    }
                }
                screen.components.forEach {
                    it.screen = screen
                }
            }
            currentContent = finishedView
            customBack = finishedView as? IScreenOnKeyBack

            onNavigateToScreen(finishedView)
            addView(finishedView, 0, createContentLPR().get())

            // The result is delivered after the screen is attached and configured; an exception
            // from onResult is logged and the result is still cleared.
            val data = customResult
            if (data != null) {
                try {
                    (finishedView as? IScreenOnResult)?.onResult(data)
                } catch (err: Throwable) {
                    Logger.send("ErrorHandler", err)
                }
            }
            customResult = null
        }
    }

    /**
     * Sends the current screen an update event carrying its own in-app URL.
     */
    fun requestUpdateScreen() {
        val content = currentContent
        if (content is IScreenGetUrl) {
            sendEventUrlUpdate(content, DataResultDynamic(JsonBuilder.create().set("url", content.getInAppUrl()).toString()))
        }
    }

    /**
     * Every navigation by URL in this class goes through here, with this shell passed to
     * Urls.runAnyUrl.
     */
    override fun run(url: String) {
        Urls.runAnyUrl(context, url, this)
    }

    init {
        // Needed so onDraw runs for this ViewGroup and paints the top and bottom bar fills.
        setWillNotDraw(false)
        showSupportButton = false
        currentContent?.let {
            addView(it, 0)
            onNavigateToScreen(it)
            EventHooks.Run(it, EventHooks.OnNavigateFirst)
        }
    }

    /**
     * Movement type of the latest transition; starts as Push.
     */
    private var currentMovementType: NavShellMovementType = NavShellMovementType.Push
    /**
     * One shared params object: createContentLPR changes it on every call and callers take get()
     * from it.
     */
    private val lprContent = LPR.create()
    /**
     * Addon params anchored to the bottom; their height and bottom margin are set in
     * createContentLPR.
     */
    private val lprKeyboardAddon = LPR.create().bottom()

    /**
     * Opens the first screens of the shell. In order: a pending Core.nextUrl in the main shell,
     * with a root tab placeholder below it; else, in a debuggable main shell, the saved path; else
     * the first root tab's URL. If nothing became current, the attempt is logged and the root URL
     * or a back step is tried. A test URL then opens on top, and the main shell clears
     * Core.nextUrl.
     */
    fun runRootUrl() {
        bind(this)

        var rootUrl: String? = null

        rootManager?.let {
            rootUrl = it.tabsInternal.getOrNull(it.firstIndex)?.url
        }

        var isContinueRun = false

        if (isMainShell && Core.nextUrl.get() != null) {
            rootUrl?.let {
                stack.add(UIScreenDumb(context, it))
            }
            run(Core.nextUrl.get() as String)
            isContinueRun = true
        } else if (isMainShell && BaseApp.current.debugable) {
            // Restore the navigation path saved by the previous debug session
            (Core.nextDebugableUrls.get() as Collection<String>?).let { set ->
                if (set != null && set.isNotEmpty()) {
                    val urls = Core.nextDebugableUrls.get() as ArrayList<String>
                    if (rootUrl != null) {
                        // The root tab is put in front only when its URL pattern differs from that
                        // of the first saved URL.
                        if (Urls.searchUrlPattern(rootUrl!!) != Urls.searchUrlPattern(urls.first())) {
                            urls.add(0, rootUrl!!)
                        }
                    }
                    // Same deduplication as when saving: each URL kept once at its last position.
                    // Example: root r and saved [a, b, a] give [r, a, b, a], then [r, b, a]:
                    // placeholders for r and b are pushed and a is run.
                    val safe = arrayListOf<String>()
                    urls.forEach {
                        safe.remove(it)
                        safe.add(it)
                    }
                    // With one URL no placeholders are pushed and that URL is simply run.
                    if (safe.size > 1) {
                        (safe.size - 1).let { count ->
                            if (count > 0) {
                                for (i in 0 until count) {
                                    val url = safe[i]
                                    stack.add(UIScreenDumb(context, url))
                                }
                            }
                        }
                    }
                    run(safe.last())
                    isContinueRun = true
                }
            }
        }

        if (!isContinueRun && rootUrl != null) {
            run(rootUrl!!)
        }

        if (currentContent == null) {
            Logger.send(
                "ErrorFirstNav",
                "$isMainShell ${BaseApp.current.debugable} $rootUrl ${Core.nextUrl.get()} ${Core.nextDebugableUrls.get()}",
                ""
            )
            if (stack.isEmpty()) {
                rootUrl?.let { run(it) }
            } else {
                requestBack(false)
            }
        }

        // Runs after the startup navigation, so the test URL ends up on top of it.
        IModuleLoader.urlForTest?.let { run(it) }

        if (isMainShell) {
            Core.nextUrl.saveIfNotEqual(null)
        }
    }

    /**
     * Only the token shell acts. A pending Core.nextUrl is run and cleared only when allowed on
     * the token activity; otherwise it is left in place. A test URL that is allowed is run after
     * it.
     */
    fun runTokenUrl() {
        bind(this)
        if (isTokenShell) {
            if ((Core.nextUrl.get() as String?)?.let { url ->
                    if (Urls.canRunOnTokenActivity(url)) {
                        run(url)
                        Core.nextUrl.clear()
                        true
                    } else false
                } == true) {
            }
            IModuleLoader.urlForTest?.let { url ->
                if (Urls.canRunOnTokenActivity(url)) {
                    run(url)
                }
            }
        }
    }

    /**
     * Walks the stack in order and, for each entry, collects its components' child screens, then
     * its own child screen, then the entry itself, each only if it is an instance of cl. The
     * current screen is not searched.
     */
    fun <T> searchInStack(cl: Class<T>): List<T> {
        val list = ArrayList<T>()

        stack.forEach { content ->
            (content as? BaseScreen?)?.let { screen ->
                screen.components?.forEach {
                    val screenChild = (it as? IScreenHasChild?)?.screenChild ?: return@forEach
                    val r = screenChild.asInstance(cl) ?: return@forEach
                    list.add(r)
                }
            }
            (content as? IScreenHasChild?)?.let { screen ->
                screen.screenChild?.let {
                    val r = it.asInstance(cl)
                    if (r != null)
                        list.add(r)
                }
            }
            val r = content.asInstance(cl) ?: return@forEach
            list.add(r)
        }

        return list
    }

    fun sendTracking() {
        currentContent?.let {
            trackScreen(it)
        }
    }

    /**
     * Resets the shell to content alone: the old screen and the whole stack are destroyed.
     */
    override fun resetContent(content: View) {
        addContent(content, true)
    }

    /**
     * Reapplies the current screen's appearance and brightness, then redraws so the bar fills and
     * rounded edge pick up the change.
     */
    fun setupAppearance() {
        currentContent?.let {
            onSetAppearance(it)
            setupBrightness(it)
            invalidate()
        }
    }

    fun setupBrightness() {
        currentContent?.let {
            setupBrightness(it)
        }
    }

    override fun setupContentLayout(bottom: Int) {
        super.setupContentLayout(bottom)
        currentContent?.let {
            it.layoutParams = createContentLPR(bottom).get()
        }
    }

    /**
     * The first component implementing IScreenBrightness wins over the screen; with neither, null
     * is passed to the brightness component.
     */
    private fun setupBrightness(content: View) {
        ((content as? IScreen)?.components
            ?.firstNotNullOfOrNull { it as? IScreenBrightness } ?: content as? IScreenBrightness)
            .let { brightness ->
                componentShellBrightness.setupBrightness(brightness?.getScreenBrightness())
            }
    }

    /**
     * Same lookup as brightness: a component's overlay wins over the screen's; none hides the
     * overlay.
     */
    private fun setupHelpOverlay(content: View) {
        ((content as? IScreen)?.components
            ?.firstNotNullOfOrNull { it as? IScreenHelpOverlay }
            ?: content as? IScreenHelpOverlay)
            .let { help ->
                if (help != null) {
                    componentShellHelp.showOverlay(help)
                } else {
                    componentShellHelp.hideOverlay()
                }
            }
    }

    fun setupHelpOverlay() {
        currentContent?.let {
            setupHelpOverlay(it)
        }
    }

    fun setupTitle() {
        currentContent?.let {
            setupTitle(it)
        }
    }

    fun unbindAll() {
        unbindAll(this)
    }

    fun setupIcons() {
        currentContent?.let {
            setupIcons(it)
        }
    }

    /**
     * Every path returns true, as the back press is always handled here. In order: search consumes
     * it, then a screen that blocks back, then a screen with no back button; with an empty stack
     * the enclosing dialog is hidden or else the activity finishes; otherwise one back step is
     * taken.
     */
    override fun isBlockBack(): Boolean {
        if (componentSearch.isBlockBack()) {
            return true
        }
        if (customBack?.isBlockBack() == true) {
            return true
        }
        if (currentContent.let { content -> if (content is IScreen) !content.hasBackButton() else false }) {
            return true
        }
        if (stack.isEmpty()) {
            val dialog = ViewHelper.SearchParent(AbstractDialogView::class.java, this)
            if (dialog != null) {
                dialog.hide()
            } else {
                (context as Activity).finish()
            }
            return true
        }
        requestBack(false)
        return true
    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    /**
     * Keyboard state is evaluated again when the activity starts.
     */
    override fun onStart() {
        componentKeyboard.performKeyboardChanged()
    }

    override fun onStop() {

    }

    /**
     * Destroys views from the activity's caches and every stacked screen that Urls.removeFromCache
     * accepts, then empties the stack. The current screen and the shell itself are detached in a
     * posted block, with errors printed.
     */
    override fun onDestroy() {
        componentKeyboard.onDestroy()
        (context as? BaseActivity)?.caches?.let {
            val list = arrayListOf<View>()
            it.forEach { screen ->
                (screen.value as? View)?.let { view ->
                    list.add(view)
                }
            }
            list.forEach { view ->
                if (Urls.removeFromCache(view)) {
                    destroyScreen(view)
                }
            }
        }
        stack.forEach {
            if (Urls.removeFromCache(it)) {
                destroyScreen(it)
            }
        }
        stack.clear()

        post {
            currentContent?.let { screen ->
                try {
                    screen.removeFromParent()
                    if (Urls.removeFromCache(screen)) {
                        destroyScreen(screen)
                    }
                } catch (err: Exception) {
                    err.printStackTrace()
                }
            }
            try {
                this.removeFromParent()
            } catch (err: Exception) {
                err.printStackTrace()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AbstractActivity.AddHandler(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AbstractActivity.RemoveHandler(this)
    }

    /**
     * Fills the top area with the screen's top bar color, or a fixed default when none is set, and
     * the bottom padding strip with the bottom bar color when tabs are shown or the layout is
     * Navigation; with tests present the strip is yellow.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val heightTop = getOffset(customTopLayout, this)
        val height = heightTop + topbarBackgroundOffset
        if (height != 0) {
            val colorTopBar = customTopBarColor ?: 0xFF613BFE.toInt()
            val r = Paints.Rect
            r.set(0, 0, measuredWidth, height)
            val p = Paints.FillPaint
            p.color = colorTopBar
            canvas.drawRect(r, p)
        }

        if (componentTabs.hasTabs() || customBottomLayout == BottomLayout.Navigation) {
            val colorBottomBar =
                if (Tests.hasTests()) Color.YELLOW else (customBottomBarColor ?: 0xFFEAEAEA.toInt())
            canvas.drawRect(
                Paints.Rect.apply {
                    set(
                        0,
                        measuredHeight - Display.bottomPadding,
                        measuredWidth,
                        measuredHeight
                    )
                },
                Paints.FillPaint.apply { color = colorBottomBar })
        }
    }

    /**
     * Set from each screen in onSetAppearance and read in dispatchDraw.
     */
    var isNeedDrawScreenRound = true

    /**
     * Handles swipe gestures; its null results mean the default touch handling applies.
     */
    private var componentSwipe = ComponentShellSwipe(this)

    /**
     * While progress blocks touch, events go nowhere and false is returned. Otherwise children get
     * the event first, but the value returned is the swipe component's, not the children's.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (componentProgress.blockTouch) {
            return false
        }
        super.dispatchTouchEvent(ev)
        return componentSwipe.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return componentSwipe.onInterceptTouchEvent(ev) ?: super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return componentSwipe.onTouchEvent(ev) ?: super.onTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Search layout is adjusted after the shell is measured and laid out, for the current
        // screen.
        componentSearch.onMeasure(currentContent)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        componentSearch.onLayout(currentContent)
    }

    /**
     * Refreshes icons and then title for the current screen, leaving the other shell state as it
     * is.
     */
    fun setupIconsAndTitle() {
        currentContent?.let {
            setupIcons(it)
            setupTitle(it)
        }
    }

}
