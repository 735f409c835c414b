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

//----------------------------------------------------------------------------
internal open class BaseScreen(context: Context) : EventsUtils.BindedRelativeLayout(context),
    IScreen, IScreenGetUrl, IScreenHelpOverlay, CoroutineScope, IScreenAppearance, IScreenHasSupportButton, IScreenTopbarBackgroundOffset {

    /**
     * Zero with the default Panel top layout; positive when the screen's own top layout sits at a
     * smaller offset than Panel.
     */
    val topOverOffset: Int
        get() = getOffset(TopLayout.Panel, this) - getOffset(screenTopLayout, this)
    /**
     * Bottom tabs override the bottom layout, so no extra offset is applied while tabs are shown.
     */
    val bottomOverOffset: Int
        get() = if (hasBottomTabs()) 0 else getOffset(BottomLayout.Navigation) - getOffset(screenBottomLayout)
    override val bottomBarColor: Int?
        get() = 0xFFEAEAEA.toInt()
    override fun hasBackButton(): Boolean = true
    override val screenTopLayout: TopLayout
        get() = TopLayout.Panel
    override val screenBottomLayout: BottomLayout
        get() = BottomLayout.Navigation
    override val helpOverlay: IScreenHelpOverlay.DataHelpOverlay?
        get() = null
    private val job = Job()
    /**
     * Coroutines launched from the screen run on the main thread and are all cancelled by
     * onDestroyScreen.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * A missing or non-Boolean tag counts as having no bottom tabs.
     */
    fun hasBottomTabs(): Boolean = (getTag(tagHasTabs) as? Boolean) ?: false
    private val components = ArrayList<IComponentScreen>()
    override fun getComponents(): List<IComponentScreen> = components
    private var hasComponentCycle = false
    /**
     * While the attach or detach loop iterates the list, changes are posted to run afterwards,
     * since changing the list mid-iteration would break the forEach.
     */
    final override fun addComponent(component: IComponentScreen) {
        if (hasComponentCycle) {
            post { addComponent(component) }
            return
        }
        components.add(component)
        if (component.injectable) component.onInjected()
        // A component added to an attached screen is attached at once, matching the ones the
        // attach loop covered.
        if (isAttached) component.onAttachScreen(this)
    }

    fun removeComponent(component: IComponentScreen) {
        if (hasComponentCycle) {
            post { removeComponent(component) }
            return
        }
        // Order is detach, then destroy, then drop from the list, mirroring addComponent in
        // reverse.
        if (isAttached) {
            component.screen = null
            component.onDetachScreen()
        }
        if (component.injectable) component.onDestroy()
        components.remove(component)
    }

    var isAttached: Boolean = false
        private set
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
    open fun onDestroyScreen() {
        job.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hasComponentCycle = true
        components.forEach {
            it.onDetachScreen()
            it.screen = null
        }
        hasComponentCycle = false
        // From the first detach on, isFirstAttached stays false.
        isFirstAttached = false
        isAttached = false
        // Runs after the flags are reset, so the hook sees the screen as already detached.
        if (lastMovementType == NavShellMovementType.Back) {
            onDetachFromWindowAfterBack()
        }
    }

    open fun onDetachFromWindowAfterBack() {
    }

    override fun handle(value: Int?, o: Any?) {
        // A null value throws here instead of reaching the Int overload.
        handle(value!!, o)
    }

    open fun handle(what: Int, o: Any?) {
    }

    open fun offScreenHandle(what: Int, o: Any?) {
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Components lay out after the view's own layout pass, and the OnScreenLayout hook fires
        // last.
        components.forEach { it.onLayout() }
        EventHooks.Run(this, EventHooks.OnScreenLayout)
    }

    override fun canNavigateToInAppUrl(): Boolean = true

    /**
     * Defaults to the subclass's simple name, so each screen type gets a distinct value.
     */
    override val inAppUrl: String
        get() = javaClass.simpleName

    override val inAppName: String?
        get() = title?.toString()

    override val inAppContent: String?
        get() = null

    override fun hasSupportButton(): Boolean = true
    override val icons: ArrayList<DataShellIcon>?
        get() = null
    override val title: CharSequence?
        get() = null
    override val shellPanelHeight: Int?
        get() = UIShell.panelHeight
    override val topBarVisibility: Int?
        get() = null
    override val topBarColor: Int?
        get() = null
    override val topBarForegroundColor: Int?
        get() = null
    override val isDrawScreenRound: Boolean?
        get() = null
    override val topbarBackgroundOffset: Int
        get() = 0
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
