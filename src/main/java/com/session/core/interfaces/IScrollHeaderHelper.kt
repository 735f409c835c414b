/*
 * Creates a dynamic header manager for a screen, which the drawer functions then take as input.
 * Those functions add round, gradient, solid and title drawers. Floating views and empty-view
 * replacement are separate helpers.
 */
package com.session.core.interfaces

import android.view.View
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.shorts.LPR
import java.util.ArrayList

interface IScrollHeaderHelper {

    /**
     * When omitted, settings is a new DynamicHeaderManagerSettings built on each call.
     */
    fun setupDynamicHeader(
        screen: BaseScreen,
        backHidden: Int,
        backNarrow: Int,
        settings: DynamicHeaderManagerSettings = DynamicHeaderManagerSettings(),
    ): IDynamicHeaderManager

    fun addFloating(
        screen: BaseScreen,
        child: View,
        layoutParams: LPR,
    ): IManagerFloating

    fun addScreenRoundDrawer(
        manager: IDynamicHeaderManager,
        backRound: Int,
    )

    /**
     * Here valueAnimator is a nullable function of the draw constants. addSolidBackgroundDrawer
     * takes a plain Int under the same name.
     */
    fun addGradientBackgroundDrawer(
        manager: IDynamicHeaderManager,
        valueAnimator: ((DynamicHeaderManagerDrawConst) -> Number)?,
    )

    fun addSolidBackgroundDrawer(
        manager: IDynamicHeaderManager,
        valueAnimator: Int,
    )

    /**
     * Both options default to null; only this drawer function returns its drawer.
     */
    fun addTitleDrawer(
        manager: IDynamicHeaderManager,
        addDelimiter: String? = null,
        needReverse: ((DynamicHeaderManagerDrawConst) -> Boolean)? = null,
    ): DrawerTitleDynamicHeaderManager

    /**
     * Works in place on the given list; replaceWithViewIndex defaults to 0.
     */
    fun replaceEmptyView(
        data: ArrayList<Any>,
        replaceWithViewIndex: Int = 0,
    )
}
