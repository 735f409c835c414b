/*
 * UIShell is a RelativeLayout screen frame that owns a top bar container holding a lazily created
 * navigation icon, left and right icon buttons and an optional support button. Search, title,
 * tabs, keyboard and developer overlays are handed to component objects built with a reference to
 * this shell. setIcons rebuilds the icon lists on each call and recycles UIButtonIcon views
 * through a short-lived reuse list and a longer-lived cache. onLayout then positions the icons
 * with layoutIcons, using Display.topPadding and panelHeight. onDraw fills the content background
 * between the top area chosen by customTopLayout and the bottom inset chosen by
 * customBottomLayout.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.session.core.Core
import com.session.core.Events
import com.session.core.dialog.AbstractDialogView
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.ISupportHelper
import com.session.core.interfaces.parseHelper
import com.session.core.ui.shell.ComponentShellDeveloper
import com.session.core.ui.shell.ComponentShellKeyboard
import com.session.core.ui.shell.ComponentShellSearch
import com.session.core.ui.shell.ComponentShellTabs
import com.session.core.ui.shell.ComponentShellTitle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.UIShellIconBack
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.OnDelayedClick
import com.session.core.utils.Tests
import com.session.core.utils.ViewHelper
import com.garraria.Display
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.session.core.extensions.isDarkColor

@SuppressLint("ClickableViewAccessibility", "ResourceType")
open class UIShell(context: Context) : EventsUtils.BindedRelativeLayout(context) {

    /**
     * Top bar container, measured to the top padding plus the panel height
     * */
    @JvmField
    val topBarContainer: RelativeLayout = object : RelativeLayout(context, null, 0) {
        // The height spec passed to super is built from Display.topPadding plus this shell's
        // panelHeight, and the parent's height spec is ignored. panelHeight is read at measure
        // time, so a subclass that changes it gets the new height on the next measure pass.
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(
                widthMeasureSpec,
                (Display.topPadding + panelHeight).getMeasureSpec()
            )
        }
    }

    /**
     * The components are created in declaration order while the shell is still initialising, so
     * fields declared further down, such as rightIcons, are not yet set when their constructors
     * run.
     */
    @JvmField
    val componentSearch = ComponentShellSearch(this)

    @JvmField
    val componentDeveloper = ComponentShellDeveloper(this)

    @JvmField
    val componentKeyboard = ComponentShellKeyboard(this)

    @JvmField
    val componentTitle = ComponentShellTitle(this)

    @JvmField
    val componentTabs = ComponentShellTabs(this)

    /**
     * icons placed on the right and on the left of the top bar
     * */
    internal val rightIcons = ArrayList<View>()
    /**
     * Left icons are laid out from left to right in list order, starting just after the back
     * offset.
     */
    internal val leftIcons = ArrayList<View>()

    /**
     * Navigation keeps the bottom system inset out of the onDraw fill; any other value fills to
     * the bottom edge.
     */
    internal var customBottomLayout = BottomLayout.Navigation
    internal var customBottomBarColor : Int? = null
    /**
     * Holds UIButtonIcons that are detached from the top bar so later setIcons calls can take them
     * before creating new buttons.
     */
    private val cacheIcons = ArrayList<UIButtonIcon>()
    internal var customTopBarColor : Int? = null
    internal var customTopBarForegroundColor : Int? = null
    /**
     * Fetched once through ISupportHelper. If the helper is absent it stays null, and
     * getSupportButton asks again on every call.
     */
    private var supportIcon: UIButtonIcon? = null
    var showSupportButton: Boolean = true
        get() = field
        set(value) { field = value }

    /**
     * Starts at the companion PanelHeight and is used by measure, layout and draw. Only subclasses
     * can change it.
     */
    var panelHeight: Int = PanelHeight
        protected set

    internal var customTopLayout: TopLayout = TopLayout.Panel


    /**
     * Runs after the properties declared above it and before those declared below it. The top bar
     * container is the first child this class adds.
     */
    init {// enable onDraw
        // Without this a ViewGroup skips onDraw, and the background fill would never be painted.
        setWillNotDraw(false)
        // add top bar
        addView(topBarContainer, LPR.createMW().get())
        // setup keyboard
        componentKeyboard.setup()
    }

    /**
     * Gates both the default back listener and the one set by setOnBackPress: clicks do nothing
     * while it is false.
     */
    internal var isBack = false
    var dialog : AbstractDialogView? = null
    /**
     * Filled and emptied within a single setIcons call and empty between calls.
     */
    private val listReuseIcons = ArrayList<UIButtonIcon>()
    internal var iconNav: UIShellIconBack? = null
        get() = field

    /**
     * Reads the navigation icon without creating it, unlike the private iconBack getter.
     */
    val backIcon : UIShellIconBack?
        get() {
            return iconNav
        }

    var isAttached = false
        private set

    /**
     * Navigation icon, created and added to the top bar on first use
     * */
    private val iconBack : UIShellIconBack
        get() {
            // On first access the icon is created, wired and added to the top bar. Later accesses
            // return the same instance.
            var icon = iconNav
            if (icon == null) {
                val back = UIShellIconBack(context)
                iconNav = back
                back.setOnClickListener(object : OnDelayedClick() {
                    override fun onDelayClick() {
                        // The default action posts Events.requestBack. setOnBackPress replaces
                        // this listener entirely.
                        if (isBack) {
                            EventsUtils.Event(Events.requestBack)
                        }
                    }
                })

                // long click opens the admin menu in developer mode
                back.setOnLongClickListener(View.OnLongClickListener {
                    // Returning false when developer mode is off leaves the long press unconsumed.
                    if (Core.Developer.get()) {
                        parseHelper.showAdminMenu(back.context)
                        true
                    } else {
                        false
                    }
                })

                // add and return
                topBarContainer.addView(back, LPR.createWrap().get())
                icon = back
            }
            return icon
        }

    /**
     * Shows or hides the back action of the navigation icon
     * */
    fun setBack(value : Boolean) {
        isBack = value
        // When hiding, an existing icon is updated but none is created just to hide it. When
        // showing, the current foreground colour is applied before the back state.
        if (!value) {
            if (iconNav != null) {
                iconBack.setBack(value)
            }
        } else {
            iconBack.setColor(customTopBarForegroundColor)
            iconBack.setBack(value)
        }
        // redraw title
        componentTitle.redraw()

    }

    /**
     * Adds the support button to the right icons and the container. setIcons always removes it
     * from the container, so after setIcons it must be added again with this method. Adding it
     * while it is still in the container would make addView throw, because the view already has a
     * parent.
     */
    protected fun addSupportIcon() {
        val button = getSupportButton()
        if (button != null) {
            val color = customTopBarForegroundColor
            val data = button.data
            // setData is repeated only when the shell colour actually differs from the one the
            // button already has.
            if (data != null && data.svgColorByShell != color) {
                data.svgColorByShell = color
                button.setData(data)
            }
            rightIcons.add(button)
            topBarContainer.addView(button)
        }
    }

    private fun getSupportButton() : UIButtonIcon? {
        if (supportIcon == null) {
            supportIcon = Helpers.get(ISupportHelper::class.java)?.getSupportButton(context)
        }
        return supportIcon
    }

    /**
     * Sets the click action of the navigation icon
     * */
    fun setOnBackPress(listener: (View) -> Unit) {
        // Creates the icon if needed and replaces the default requestBack listener. The click
        // still does nothing unless isBack is true.
        iconBack.setOnClickListener(object : OnDelayedClick() {
            override fun onDelayClick() {
                if (isBack) {
                    listener.invoke(iconBack)
                }
            }
        })
    }

    /**
     * Width of the visible navigation icon, else the default padding
     * */
    fun getBackOffset(): Int {
        // Example: a visible icon measured at 40 px returns 40. A hidden or never-created icon
        // returns intSize5.
        if (iconNav != null && iconNav!!.visibility == VISIBLE) {
            return iconNav!!.measuredWidth
        }
        return RealSizes.intSize5
    }

    /**
     * Offset taken by the navigation icon and the left icons
     * */
    fun getLeftIconsOffset() : Int {
        // Example: a visible back icon of 40 px plus two left icons of 40 px each gives 120.
        var result = getBackOffset()
        for (child in leftIcons) {
            result += child.measuredWidth
        }
        return result
    }

    /**
     * Offset taken by the right icons
     * */
    fun getRightIconsOffset() : Int {
        // Counts every right icon as intSize40 wide instead of using measured widths. Example:
        // three icons give intSize5 + 3 * intSize40.
        var result = 0
        result += RealSizes.intSize5
        result += rightIcons.size * RealSizes.intSize40
        return result
    }

    protected val topBarColor: Int?
        get() = customTopBarColor

    // Dark unless the top bar has a light colour, as onSetAppearance sets up the status bar.
    val isDarkStatusBar: Boolean
        get() = customTopBarColor?.isDarkColor ?: true

    /**
     * The developer overlay is drawn after the children so it appears above them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        componentDeveloper.draw(canvas)
    }

    /**
     * An exception thrown while dispatching to children is logged, and the event is reported as
     * not handled instead of propagating.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.dispatchTouchEvent(ev)
        } catch (e : Exception) {
            Logger.send(e)
            return false
        }
    }

    override fun handle(id: Int, value: Any?) {
        // Every event id goes to the developer component. Only a Display data change re-lays out
        // the bar and the search frame.
        componentDeveloper.handle(id)
        if (id == Display.data.id) {
            topBarContainer.requestLayout()
            componentSearch.layoutSearchFrame()
            invalidate()
            requestLayout()
        }
    }

    fun hasBack(): Boolean {
        return iconNav != null && iconNav!!.visibility == VISIBLE
    }

    fun isKeyBoardVisible(): Boolean {
        return componentKeyboard.isKeyBoardVisible
    }

    /**
     * Lays out the navigation icon, the right icons and the left icons
     * **/
    protected fun layoutIcons() {
        // Runs after super.onLayout, so these positions override whatever RelativeLayout placed.
        // All icons span vertically from topPadding to topPadding + panelHeight, matching the
        // container's measured height.
        var l: Int
        var r: Int
        var t: Int
        var b: Int

        // layout nav icon
        if (iconNav != null) {
            // The navigation icon always gets a fixed intSize40 slot at the left edge, whatever
            // its measured width.
            l = 0
            t = Display.topPadding
            r = RealSizes.intSize40
            b = t + panelHeight
            iconNav!!.layout(l, t, r, b)
        }

        // right icon
        r = (measuredWidth - RealSizes.intSize5)
        t = Display.topPadding
        l = r
        b = t + panelHeight
        for (view in rightIcons) {
            l -= view.measuredWidth
        }
        for (view in rightIcons) {
            r = l + view.measuredWidth
            view.layout(l, t, r, b)
            l = r
        }

        // layout left icons
        l = this.getBackOffset()
        t = Display.topPadding
        b = t + panelHeight
        for (view in leftIcons) {
            r = l + view.measuredWidth
            view.layout(l, t, r, b)
            l = r
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        // setup dev module if open
        componentDeveloper.setupDeveloperMode()
        // find the parent dialog, if any
        dialog = ViewHelper.SearchParent(AbstractDialogView::class.java, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
    }

    override fun onDraw(canvas: Canvas) {
        // Example: with Panel, topPadding 60 and panelHeight 150, the fill starts at y = 210. With
        // Status it starts at 60, and with any other layout at 0.
        var offsetB = Display.bottomPadding
        var offsetT = -1

        if (customBottomLayout != BottomLayout.Navigation) {
            offsetB = 0
        }

        if (customTopLayout != TopLayout.Panel) {
            if (customTopLayout == TopLayout.Status) {
                offsetT = Display.topPadding
            } else {
                offsetT = 0
            }
        } else {
            offsetT = Display.topPadding + panelHeight
        }

        // Paints.Rect and FillPaint are shared objects, so their bounds and colour are set again
        // on every draw.
        Paints.Rect.set(0, offsetT, measuredWidth, measuredHeight - offsetB)
        Paints.FillPaint.color = -656641
        canvas.drawRect(Paints.Rect, Paints.FillPaint)

        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        layoutIcons()
    }

    /**
     *  Replaces the top bar icons, reusing the old buttons where possible
     * */
    fun setIcons(icons: ArrayList<DataShellIcon>?) {
        // support button is not reused
        val support = getSupportButton()
        // left icons
        for (view in leftIcons) {
            // Old left buttons stay attached and wait for reuse. Custom views are removed straight
            // away.
            if (view is UIButtonIcon) {
                listReuseIcons.add(view)
            } else {
                topBarContainer.removeView(view)
            }
        }
        leftIcons.clear()
        // right icons
        for (view in rightIcons) {
            // The support button is excluded from reuse and detached here, so only addSupportIcon
            // brings it back.
            if (view is UIButtonIcon && support != view) {
                listReuseIcons.add(view)
            } else {
                topBarContainer.removeView(view)
            }
        }
        rightIcons.clear()
        // take back search icons into the cache
        componentSearch.reuseIcons(cacheIcons)
        // now check and use addition icons
        if (icons != null && icons.size > 0) {
            var existView : View?
            var reuse : Boolean
            for (icon in icons) {
                // color by shell
                icon.svgColorByShell = customTopBarForegroundColor
                // custom view of the icon
                existView = icon.view
                // A caller-supplied view is never treated as reused, so it is added to the
                // container below. Its click listener is replaced only when one is given.
                if (existView != null) {
                    if (icon.listener != null) {
                        existView.setOnClickListener(icon.listener)
                    }
                    reuse = false
                } else {
                    val iconData : UIButtonIcon
                    // Priority is reuse list, then cache, then a new button. Reused buttons are
                    // still children of the top bar, so they are not added again. Search icons
                    // skip the reuse list.
                    if (icon.placement != IconPlacement.Search && listReuseIcons.size > 0) {
                        reuse = true
                        iconData = listReuseIcons.removeAt(0)
                    } else if (cacheIcons.size > 0) {
                        reuse = false
                        iconData = cacheIcons.removeAt(0)
                    } else {
                        reuse = false
                        iconData = UIButtonIcon(context)
                    }
                    // set data
                    iconData.setData(icon)
                    existView = iconData
                }
                // set visible
                existView.setVisibility(View.VISIBLE)

                when (icon.placement) {
                    IconPlacement.Right -> {
                        rightIcons.add(existView)
                        // Only cache, new and custom views need addView. A reused button is
                        // already in topBarContainer.
                        if (!reuse) {
                            topBarContainer.addView(existView)
                        }
                    }
                    IconPlacement.Left -> {
                        leftIcons.add(existView)
                        if (!reuse) {
                            topBarContainer.addView(existView)
                        }
                    }
                    IconPlacement.Search -> componentSearch.addIcon(existView)
                    else -> {}
                }
            }
        }
        // remove unused reuse icons
        for (icon in listReuseIcons) {
            icon.clearData()
            topBarContainer.removeView(icon)
            if (!Tests.CleanAllCacheEveryTransition) {
                cacheIcons.add(icon)
            }
        }

        listReuseIcons.clear()
        // keep search on top
        bringSearchToFront()
    }

    fun bringSearchToFront() {
        componentSearch.bringToFront()
    }

    /**
     * Empty hook for subclasses. Nothing in this class calls it.
     */
    internal open fun setupContentLayout(topPadding: Int) {

    }

    protected fun setBottomBarColor(color: Int?) {
        customBottomBarColor = color
    }

    protected fun setBottomLayout(layout: BottomLayout) {
        customBottomLayout = layout
    }

    fun setTitleText(title: CharSequence?) {
        componentTitle.setTitleText(title)
    }

    protected fun setTopLayout(layout: TopLayout) {
        customTopLayout = layout
    }

    protected fun setTopBarColor(color: Int?) {
        // The search component is updated only when the colour actually changes.
        if (color != customTopBarColor) {
            customTopBarColor = color
            componentSearch.setTopBarColor(color)
        }
    }

    protected fun setTopBarForegroundColor(color: Int?) {
        // Updates search and an existing back icon but does not create one. Current right and left
        // buttons take the new colour on the next setIcons or addSupportIcon call.
        if (color != customTopBarForegroundColor) {
            customTopBarForegroundColor = color
            componentSearch.setTopBarForegroundColor(color)
            if (backIcon != null) {
                backIcon!!.setColor(color)
            }
        }
    }

    companion object {
        private val EventKeyboardChange = EventsUtils.Id("UIShell:EventKeyboardChange")
        private val EventClickTopBar = EventsUtils.Id("UIShell:EventClickTopBar")
        val eventClickTopBar get() = EventClickTopBar


        fun SearchShell(child: View): UIShell? {
            return child.searchNavShell()
        }

        val eventKeyboardChange: Int get() {
            return EventKeyboardChange
        }

        val heightKeyboard: Int get() {
            // Falls back to 250 scaled units when Core has not recorded a keyboard height.
            val peekData = Core.heightKeyboard.get()
            if (peekData != null) {
                return peekData
            } else {
                return ScreenUtils.getRealSizeInt(250)
            }
        }

        private val PanelHeight: Int = ScreenUtils.getRealSizeInt(54)
        private val TabsHeight : Int = ScreenUtils.getRealSizeInt(38)
        /**
         * TabsBottomHeight and TabsColor live in the companion, so a change through their setters
         * applies to every shell.
         */
        private var TabsBottomHeight: Int = ScreenUtils.getRealSizeInt(54)
        private var TabsColor = -328966

        val panelHeight
            get() = PanelHeight

        val tabsHeight
            get() = TabsHeight

        var tabsBottomHeight
            get() = TabsBottomHeight
            set(value) {
                TabsBottomHeight = value
            }

        var tabsColor
            get() = TabsColor
            set(value) {
                TabsColor = value
            }
    }
}
