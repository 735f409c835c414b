/*
 * Module entry point that, on load, registers itself with Helpers under the IScrollHeaderHelper
 * interface name. Each override is a thin factory: it builds the dynamic header manager, a
 * floating panel controller or one of four drawers. Each drawer is attached to the given manager
 * through addDrawer. replaceEmptyView forwards to DataItemScrollableBottomSpace, which changes the
 * passed list in place.
 */
package com.session.scrollheader

import android.view.View
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.DrawerTitleDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IManagerFloating
import com.session.core.interfaces.IScrollHeaderHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.scrollheader.drawer.ColorFillManager
import com.session.scrollheader.drawer.HeightFillManager
import com.session.scrollheader.drawer.ScreenRoundManager
import com.session.scrollheader.drawer.TitleHeaderManager
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR

class ModuleLoader : ICoreModuleLoader(), IScrollHeaderHelper {

    override fun onLoad() {
        // The key is a literal string that matches IScrollHeaderHelper's qualified name, so
        // renaming or moving that interface does not update it.
        Helpers.register("com.session.core.interfaces.IScrollHeaderHelper", this)
    }

    override fun setupDynamicHeader(
        screen: BaseScreen,
        headerHeight: Int,
        tabsHeight: Int,
        settings: DynamicHeaderManagerSettings
    ): IDynamicHeaderManager {
        return DynamicHeaderManager(screen, headerHeight, tabsHeight, settings)
    }

    override fun addFloating(
        screen: BaseScreen,
        panel: View,
        lpr: LPR
    ): IManagerFloating {
        return FloatingPanelController(screen, panel, lpr)
    }

    override fun addScreenRoundDrawer(
        manager: IDynamicHeaderManager,
        color: Int
    ) {
        // These drawer methods return nothing, so the caller gets no handle to the drawer it
        // added.
        manager.addDrawer(ScreenRoundManager(manager, color))
    }

    override fun addSolidBackgroundDrawer(
        manager: IDynamicHeaderManager,
        color: Int
    ) {
        manager.addDrawer(ColorFillManager(manager, color))
    }

    override fun addGradientBackgroundDrawer(
        manager: IDynamicHeaderManager,
        updateGradientRange: ((DynamicHeaderManagerDrawConst) -> Number)?
    ) {
        manager.addDrawer(HeightFillManager(manager, updateGradientRange))
    }

    /**
     * Unlike the other drawer methods, this one returns the created drawer after adding it, so the
     * caller keeps a handle to it.
     */
    override fun addTitleDrawer(
        manager: IDynamicHeaderManager,
        text: String?,
        callback: ((DynamicHeaderManagerDrawConst) -> Boolean)?
    ): DrawerTitleDynamicHeaderManager = TitleHeaderManager(manager, text, callback).also { manager.addDrawer(it) }

    /**
     * Mutates the given list: any DataItemNoDataFix is removed and a bottom-space item is
     * appended.
     */
    override fun replaceEmptyView(list: ArrayList<Any>, emptyViewOffset: Int) {
        DataItemScrollableBottomSpace.replaceEmptyView(list, emptyViewOffset)
    }
}
