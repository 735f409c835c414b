/*
 * Builds a search bar inside the shell's top bar the first time it is needed, and sends what the
 * user types to whichever IScreenFilter is currently attached. Each screen keeps its own search
 * text in a view tag, so reopening the bar for that screen restores the text. A settings panel can
 * also be opened from a search icon; it is added to the shell, sized by onMeasure and onLayout,
 * and its data is submitted when it closes. showFrameSearchVisible or addIcon creates the views,
 * and closeFrameSearchVisible hides the bar and detaches the screen again.
 */
package com.session.core.ui.shell

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.session.core.extensions.addLinksWatcher
import com.session.core.extensions.children
import com.session.core.extensions.click
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.invisible
import com.session.core.extensions.notEmpty
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.visible
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.UIButtonIcon
import com.session.core.ui.UIEditor
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.DataFilterSettingsPrefs
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenFilterAction
import com.session.core.ui.shell.nav.IScreenFilterAdvanced
import com.session.core.ui.shell.nav.IScreenFilterRedirect
import com.session.core.ui.shell.nav.IScreenFilterSettings
import com.session.core.ui.shell.nav.IUIPanelFilterSettings
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.PaintsSessia
import com.session.core.utils.Tests
import com.garraria.Display
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

/**
 * All view fields stay null until checkEditorSearchInit first runs, so most public methods use
 * safe calls and do nothing before then.
 */
@SuppressLint("ResourceType")
class ComponentShellSearch(private val shell: UIShell) {
    private val topBarContainer: RelativeLayout get() = shell.topBarContainer
    private val context get() = shell.context

    /**
     * A null color falls back to white for the text, the cursor and the hint (the hint uses alpha
     * 128, about half opacity). Nothing is done if the editor is missing or the color equals
     * lastColorSearch. The clear icon gets the argument itself, so a null argument reaches its
     * svgColor while the text uses white.
     */
    private fun setColorForSearch(color: Int?) {
        val col = color ?: Color.WHITE
        val editor = editSearch
        if (lastColorSearch == col || editor == null) return
        lastColorSearch = col
        PaintsSessia.SetText(editor, 16, col)
        editor.setHintTextColor(colorWithAlpha(col, 128))
        editor.cursorColor = col
        // The editor is assigned only after uiClearSearch is created, so once editSearch is known
        // to be non-null this assertion holds.
        val icon = uiClearSearch!!
        val data = icon.data
        if (data != null) {
            data.svgColor = color
            icon.setData(data)
        }
    }

    private var frameSearch: IKeyboardCloserExcludeViewRelativeLayout? = null
    private var editSearch: UIEditor? = null
    private var linearSearchIcons: LinearLayout? = null
    private var uiSearchBack: UIShellIconBack? = null
    private var uiClearSearch: UIButtonIcon? = null

    /**
     * Set at the end of showFrameSearchVisible and cleared in closeFrameSearchVisible; isBlockBack
     * treats non-null as meaning the bar is open.
     */
    internal var filterContent: IScreenFilter? = null
    private var filterSettingsContent: IUIPanelFilterSettings? = null
    /**
     * Stored by setupIcons; closeFrameSearchSettingsVisible reads it when the caller gives no
     * explicit save flag.
     */
    private var lastSearchSettingsPrefs: DataFilterSettingsPrefs? = null
    /**
     * Set to true just before setting the text in code, so the watcher skips one filter callback;
     * the watcher resets it to false after every change.
     */
    internal var isSelfFilterTextChange = false

    /**
     * Caches the last color applied, so repeated calls with the same color skip restyling.
     */
    private var lastColorSearch: Int? = null

    /**
     * The first call builds and attaches every view. Later calls only bring the frame to the front
     * and reapply the foreground color.
     */
    private fun checkEditorSearchInit() {
        if (editSearch == null) {
            frameSearch =
                IKeyboardCloserExcludeViewRelativeLayout(context).apply {
                    topBarContainer.addView(
                        this,
                        LPR.create(UIShell.panelHeight).marginTop(Display.topPadding).get()
                    )
                    // The empty listener makes the frame clickable, so taps on it are consumed and
                    // do not reach the views beneath the bar.
                    setOnClickListener { }
                    visibility = View.GONE
                }
            uiSearchBack = UIShellIconBack(context).apply {
                // The first back press closes an open settings panel; only when no panel was open
                // does it close the whole bar and clear the filter.
                click {
                    if (!closeFrameSearchSettingsVisible()) {
                        closeFrameSearchVisible(false)
                    }
                }
                setColor(shell.customTopBarForegroundColor)
            }
            linearSearchIcons = LinearLayout(context).apply {
                // This id lets the editor and the clear button be placed leftOf this row with
                // RelativeLayout rules.
                id = 3
                orientation = LinearLayout.HORIZONTAL
            }
            uiClearSearch = UIButtonIcon(context).apply {
                val data = DataShellIcon("R.drawable.ic_close_white_24dp") {
                    // Emptying the text goes through the watcher, which then sends a null filter
                    // to the screen.
                    editSearch?.setText("")
                }
                gone()
                data.svgColor = shell.customTopBarForegroundColor
                setData(data)
            }
            UIEditor(context).apply {
                addLinksWatcher()
                editSearch = this
                inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_FILTER
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
                // The right padding of d40 leaves room for the clear button, which sits over the
                // editor's right end because both are placed left of the icon row.
                setPadding(0, 0, RealSizes.d40, 0)
                setColorForSearch(shell.customTopBarForegroundColor)
                setDisabledLine()
                imeOptions = EditorInfo.IME_ACTION_SEARCH
                // The IME search action sends the untrimmed text, and only to screens that
                // implement IScreenFilterAction.
                setNextAction {
                    (filterContent as? IScreenFilterAction)?.onFilterAction(text.toString())
                }
                setDisabledAnimation()
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // The clear button is shown only while the text has non-blank characters.
                        if (s.isBlank()) {
                            uiClearSearch?.gone()
                        } else {
                            uiClearSearch?.visible()
                        }
                        // dont callback filter after manual change. if user change text it will fire
                        if (!isSelfFilterTextChange) {
                            // For example, "  ab " stores the tag "ab" and sends the filter "ab",
                            // while "   " stores "" and sends null.
                            val text = s.toString().trim()
                            val finalText = text.ifEmpty { null }
                            filterContent?.setTag(KeySearchString, text)
                            filterContent?.setFilter(finalText)
                        }
                        isSelfFilterTextChange = false
                    }

                    override fun afterTextChanged(s: Editable) {}
                })
            }

            // Layout order: the back icon on the left at width d40, the icon row on the right, and
            // the editor between them with a left margin of d50.
            frameSearch?.apply {
                addView(
                    uiSearchBack,
                    LPR.create(RealSizes.d40, UIShell.panelHeight).get()
                )
                addView(
                    linearSearchIcons,
                    LPR.create(LPR.WRAP.toInt(), UIShell.panelHeight).marginRight(RealSizes.d5).right().get()
                )
                addView(
                    editSearch,
                    LPR.createMW().centerV().leftOf(linearSearchIcons!!.id)
                        .marginLeft(RealSizes.d50).get()
                )
                addView(uiClearSearch,
                    LPR.createWrap().leftOf(linearSearchIcons!!.id).get()
                )
            }
        } else {
            frameSearch?.bringToFront()
            setColorForSearch(shell.customTopBarForegroundColor)
        }
    }

    /**
     * Returns false if no panel is open. Otherwise the panel is detached, and the method returns
     * true. A save of true forces a submit and false skips it. A null save defers to
     * alwaysSaveFilterAfterClosing. When data is submitted, the current editor text is reapplied
     * as the filter.
     */
    fun closeFrameSearchSettingsVisible(save: Boolean? = null): Boolean {
        val filter = filterSettingsContent ?: return false
        (filterSettingsContent as? View)?.removeFromParent()
        if (save ?: lastSearchSettingsPrefs?.alwaysSaveFilterAfterClosing == true) {
            val filterContent = filterContent as? IScreenFilterSettings
            if (filterContent != null) {
                // The data object was stored on the panel's tag when the panel opened, so the same
                // object the panel edited is submitted.
                filterContent.submitFilterSettingsData((filter as View).getTag(TagFilterSettingsData) as DataResultDynamic)
                filterContent.setFilter(editSearch?.text?.toString()?.notEmpty())
            }
        }
        filterSettingsContent = null
        return true
    }

    /**
     * Creates the panel and its data, links them through a view tag, and adds the panel to the
     * shell. The shell then measures and lays out the panel through onMeasure and onLayout.
     */
    private fun showFrameSearchSettingsVisible(filterContent: IScreenFilterSettings) {
        filterSettingsContent = filterContent.createFilterSettingsView()
        val data = filterContent.createFilterSettingsData()
        (filterSettingsContent as View).setTag(TagFilterSettingsData, data)
        filterSettingsContent?.setupFilterData(data)
        shell.addView(filterSettingsContent as View)
    }

    fun addIcon(view: View) {
        checkEditorSearchInit()
        linearSearchIcons?.addView(view)
    }

    fun bringToFront() {
        frameSearch?.bringToFront()
    }

    /**
     * The settings panel closes with no explicit save, so the prefs decide. The frame is hidden,
     * and the keyboard closed, only if the frame was not already gone. The shell's icons come back
     * in every case. When retainFilterText is false, the screen's stored text and its filter are
     * cleared. filterContent is nulled last, so the screen still receives
     * onFilterBarVisible(false) first.
     */
    fun closeFrameSearchVisible(retainFilterText: Boolean) {
        closeFrameSearchSettingsVisible()
        frameSearch?.apply {
            if (visibility != View.GONE) {
                visibility = View.GONE
                KeyboardHelper.Close(editSearch!!)
            }
            shell.leftIcons.forEach {
                it.visible()
            }
            shell.rightIcons.forEach {
                it.visible()
            }
        }
        filterContent?.let {
            if (!retainFilterText) {
                it.setTag(KeySearchString, null)
                it.setFilter(null)
            }
        }
        ((shell as? UINavShell)?.currentContent as? BaseScreen)?.components?.filterIsInstance<IDynamicHeaderManager>()?.firstOrNull()?.header?.invalidate()
        (filterContent as? IScreenFilterAdvanced)?.onFilterBarVisible(false)
        filterContent = null
    }

    /**
     * Each back press closes one layer: the settings panel first, then the search bar.
     */
    fun isBlockBack(): Boolean {
        if (filterSettingsContent != null) {
            closeFrameSearchSettingsVisible()
            return true
        } else if (filterContent != null) {
            closeFrameSearchVisible(false)
            return true
        }
        return false
    }

    fun isVisible(): Boolean = frameSearch?.visibility == View.VISIBLE

    fun layoutSearchFrame() {
        frameSearch?.layoutParams =
            LPR.create(UIShell.panelHeight).marginTop(Display.topPadding).centerH().get()
    }

    /**
     * The panel is laid out on the bounds of the given view, so it covers that view exactly.
     */
    fun onLayout(view: View?) {
        if (filterSettingsContent != null && view != null) {
            (filterSettingsContent as View).layout(
                view.left, view.top, view.right, view.bottom
            )
        }
    }

    /**
     * The panel is measured from the given view's measured width and height, keeping its size in
     * step with the bounds used in onLayout.
     */
    fun onMeasure(view: View?) {
        if (filterSettingsContent != null && view != null) {
            val w = getMeasureSpec(view.measuredWidth)
            val h = getMeasureSpec(view.measuredHeight)
            (filterSettingsContent as View).measure(w, h)
        }
    }

    /**
     * Every UIButtonIcon child has its data cleared. It goes into cacheIcons for reuse unless
     * Tests.CleanAllCacheEveryTransition is set. Each child is also removed from the row.
     */
    fun reuseIcons(cacheIcons: ArrayList<UIButtonIcon>) {
        val searchIconLinear = linearSearchIcons
        if (searchIconLinear != null && searchIconLinear.childCount > 0) {
            for (i in searchIconLinear.children) {
                if (i is UIButtonIcon) {
                    i.clearData()
                    if (!Tests.CleanAllCacheEveryTransition) {
                        cacheIcons += i
                    }
                }
                searchIconLinear.removeView(i)
            }
        }
    }

    fun setTopBarColor(color: Int?) {

    }

    /**
     * The back and clear icons are recolored at once. The editor is restyled only while the bar is
     * visible; otherwise checkEditorSearchInit reapplies the color the next time the bar opens.
     */
    fun setTopBarForegroundColor(color: Int?) {
        uiSearchBack?.setColor(color)
        uiClearSearch?.let {
            val ics = it.data ?: return@let
            ics.svgColor = color
            it.setData(ics)
        }
        if (frameSearch?.visibility == View.VISIBLE) {
            setColorForSearch(color)
        }
    }

    /**
     * isSelfFilterTextChange is not set here, so the watcher forwards this text to the current
     * filter.
     */
    fun setupFilterText(text: String) {
        editSearch?.setText(text)
        editSearch?.setSelection(text.length)
    }

    /**
     * Only screens implementing IScreenFilterSettings get a settings icon, and missing prefs fall
     * back to defaults. An Int icon toggles: with iconCanCloseSettings set, a click closes an open
     * panel and otherwise opens one. Any other icon type always opens the panel.
     */
    fun setupIcons(newContent: IScreen, ics: ArrayList<DataShellIcon>) {
        val filterContent =
            (newContent as? IScreenFilterSettings) ?: return
        val prefs = filterContent.getFilterSettingsPrefs() ?: DataFilterSettingsPrefs()
        lastSearchSettingsPrefs = prefs
        val icon = prefs.icon
        val icsDynamic = when(icon) {
            is Int -> DataShellIcon(icon) {
                if (!prefs.iconCanCloseSettings || !closeFrameSearchSettingsVisible()) {
                    showFrameSearchSettingsVisible(filterContent)
                }
            }
            else -> DataShellIcon(icon.toString()) {
                showFrameSearchSettingsVisible(filterContent)
            }
        }
        icsDynamic.placement = IconPlacement.Search
        ics += icsDynamic
    }

    fun showFrameSearchVisible(newContent: IScreenFilter, openKeyboard: Boolean) {
        // A redirecting screen can handle the open itself and stop the bar from showing.
        if ((newContent as? IScreenFilterRedirect)?.onFilterOpen() == true) return
        checkEditorSearchInit()
        // Computed before filterContent is nulled, so it is true only when no screen was attached
        // before this call.
        val isFirstOpen = filterContent == null
        filterContent = null
        // A screen with no stored text gets "" stored, so later reads find a String.
        val currentTagSearchText = newContent.getTag(KeySearchString) as? String ?: ""
        newContent.setTag(KeySearchString, currentTagSearchText)
        // The text is replaced only when it differs, so the watcher fires and resets the flag; the
        // filter is not re-run for the restored text.
        if (editSearch?.text?.toString() != currentTagSearchText) {
            isSelfFilterTextChange = true
            editSearch?.setText(currentTagSearchText)
            editSearch?.setSelection(currentTagSearchText.length)
        }
        val placeholder = newContent.getPlaceholder() ?: getStr("search")
        // Hints are compared as strings so the hint animation reruns only when the placeholder
        // actually changes.
        if (editSearch?.hint.toString() != placeholder.toString()) {
            editSearch?.hint = placeholder
            editSearch?.setupAnimationHint()
        }
        filterContent = newContent
        frameSearch?.visibility = View.VISIBLE
        // The keyboard opens only when asked and when it is not already showing.
        if (openKeyboard && editSearch != null && !shell.isKeyBoardVisible()) {
            KeyboardHelper.Open(editSearch)
        }
        shell.leftIcons.forEach {
            it.invisible()
        }
        shell.rightIcons.forEach {
            it.invisible()
        }
        // The header is invalidated, and onFilterBarVisible(true) sent, only on the first open;
        // switching to another screen while the bar is open skips both.
        if (isFirstOpen) {
            ((shell as? UINavShell)?.currentContent as? BaseScreen)?.components?.filterIsInstance<IDynamicHeaderManager>()?.firstOrNull()?.header?.invalidate()
            (filterContent as? IScreenFilterAdvanced)?.onFilterBarVisible(true)
        }
    }

    /**
     * Does nothing while no screen is attached; otherwise it refreshes the placeholder, using the
     * same compare-then-animate step as showFrameSearchVisible.
     */
    fun updateHint() {
        val filterContent = filterContent
        if (filterContent != null) {
            val placeholder = filterContent.getPlaceholder() ?: getStr("search")
            if (editSearch?.hint.toString() != placeholder.toString()) {
                editSearch?.hint = placeholder
                editSearch?.setupAnimationHint()
            }
        }
    }

    /**
     * These constants are used as keys for View.setTag and getTag on the screens and the settings
     * panel.
     */
    companion object {
        const val TagFilterSettingsData =
            0xEC000000.toInt()
        const val KeySearchString =
            0xEB000000.toInt()
    }
}
