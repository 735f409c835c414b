/*
 * Shows the shell's help overlay for a screen and keeps it hidden when any condition fails.
 * showOverlay checks in order: overlay data present, a title string for its prefix, the menu tag,
 * an account under thirty days old, and a prefix not already in the stored list;
 * Tests.AlwaysShowHelp clears that list and skips the tag and age checks. The overlay view is
 * created lazily and added to the shell once, then only shown, hidden or re-laid-out.
 */
package com.session.core.ui.shell.nav

import android.view.View
import android.widget.RelativeLayout
import com.session.core.api.requestProfile
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.ui.UIShell
import com.session.core.utils.Tags
import com.session.core.utils.Tests
import com.garraria.Display
import com.garraria.TimeUtils
import com.garraria.setting.SettingHelper
import com.garraria.shorts.LPR

//----------------------------------------------------------------------------
class ComponentShellHelp(private val shell: UINavShell) {
    /**
     * The top margin clears the top padding, shell panel and the overlay's own offset; the bottom
     * margin adds the tab bar height only when tabs exist.
     */
    private fun getLP(overlay: IScreenHelpOverlay.DataHelpOverlay): RelativeLayout.LayoutParams =
        LPR.create().margins(
            0, Display.topPadding + UIShell.panelHeight + overlay.topOffset,
            0, Display.bottomPadding + if (shell.componentTabs.hasTabs()) UIShell.tabsBottomHeight else 0
        ).get()

    private val helpOverlayView by lazy { UIOverlayHelpInfo(shell.context) }

    /**
     * Guards hasHelpOverlay, hideOverlay and relayout so they do not create the lazy view before
     * the first show.
     */
    private var wasAttachedOnce = false

    private fun isHelpOverlayConfirmed(data: String?): Boolean {
        return storage.get()?.firstOrNull { it == data } != null
    }

    fun hasHelpOverlay(): Boolean {
        if (!wasAttachedOnce)
            return false
        return helpOverlayView.parent != null && helpOverlayView.visibility == View.VISIBLE
    }


    fun showOverlay(screen: IScreenHelpOverlay) {
        if (alwaysShow)
            storage.clear()
        val overlay = screen.getHelpOverlay()
        if (overlay == null) {
            hideOverlay()
            return
        }
        // Equal strings mean the lookup gave back the key itself, taken as no title text.
        if ((overlay.prefix + "_title").getStr() == (overlay.prefix + "_title")) {
            hideOverlay()
            return
        }

        if (!alwaysShow && !Tags.TAG_MLM_MENU.get()) {
            hideOverlay()
            return
        }

        val now = TimeUtils.getNow().time
        val created =
            requestProfile.cacheData?.created_date?.time ?: Long.MAX_VALUE
        val createdLessThan30DaysAgo = now - created < TimeUtils.thirtyDaysInMilliseconds

        if (!alwaysShow && !createdLessThan30DaysAgo) {
            hideOverlay()
            return
        }

        if (isHelpOverlayConfirmed(overlay.prefix)) {
            hideOverlay()
            return
        }

        helpOverlayView.data = overlay
        val lp = getLP(overlay)
        wasAttachedOnce = true
        helpOverlayView.clearAnimation()
        helpOverlayView.visible()
        if (helpOverlayView.parent == null)
            shell.addView(helpOverlayView, lp)
        else {
            helpOverlayView.layoutParams = lp
        }
    }

    fun hideOverlay() {
        if (!wasAttachedOnce)
            return
        helpOverlayView.data = null
        helpOverlayView.clearAnimation()
        helpOverlayView.gone()
    }

    /**
     * Reapplies margins from the current tab and panel state; hideOverlay clears data, so a hidden
     * overlay is skipped.
     */
    fun relayout() {
        if (!wasAttachedOnce)
            return
        val data = helpOverlayView.data ?: return
        helpOverlayView.layoutParams = getLP(data)
    }

    companion object {
        val storage: SettingHelper.Storage<ArrayList<String>> by lazy {
            SettingHelper.Storage("StorageShownHelpScreenUrls", ArrayList<String>()).apply {
                cacheType = SettingHelper.CacheType.SolidFile
            }
        }
        private val alwaysShow
            get() = Tests.AlwaysShowHelp
    }
}
//----------------------------------------------------------------------------
