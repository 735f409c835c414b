/*
 * Gives top-level access to the IScrollHeaderHelper implementation found through Helpers, and
 * wraps its methods as Kotlin extensions on BaseScreen and IDynamicHeaderManager. Each wrapper
 * passes its receiver as the first argument and forwards the rest unchanged, so all behaviour
 * lives in the helper. The helper is looked up on first use of any wrapper and reused after that.
 */
@file:JvmName("IScrollHeaderHelperKt")

package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.AppConstKt
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.ViewHelper
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR

/**
 * Resolved once, on first access. If Helpers.get returns null, the !! throws NullPointerException
 * there, and because lazy keeps no value after a throw, the lookup runs again on the next access.
 */
val scrollHeader: IScrollHeaderHelper by lazy { Helpers.get(IScrollHeaderHelper::class.java)!! }

fun BaseScreen.addFloating(panel: View, lpr: LPR) = scrollHeader.addFloating(this, panel, lpr)
fun IDynamicHeaderManager.addGradientBackgroundDrawer(provider: ((DynamicHeaderManagerDrawConst) -> Number)? = null) =
        scrollHeader.addGradientBackgroundDrawer(this, provider)

fun IDynamicHeaderManager.addScreenRoundDrawer(radius: Int = AppConstKt.roundScreenConst) = scrollHeader.addScreenRoundDrawer(this, radius)
fun IDynamicHeaderManager.addSolidBackgroundDrawer(color: Int) = scrollHeader.addSolidBackgroundDrawer(this, color)
fun IDynamicHeaderManager.addTitleDrawer(title: String? = null, condition: ((DynamicHeaderManagerDrawConst) -> Boolean)? = null) = scrollHeader.addTitleDrawer(this, title, condition)

/**
 * Finds the BaseScreen for this view's context and returns its first component that is an
 * IDynamicHeaderManager. It yields null when no screen is found, the screen has no components, or
 * none of them matches.
 */
fun View.searchDynamicHeaderManager() = ViewHelper.SearchInActivity(context, BaseScreen::class.java)?.components?.firstOrNull { it is IDynamicHeaderManager } as? IDynamicHeaderManager

/**
 * The default settings argument is evaluated on every call, so each call without settings gets a
 * new DynamicHeaderManagerSettings.
 */
fun BaseScreen.setupDynamicHeader (
        headerLayoutRes: Int,
        toolbarRes: Int,
        settings: DynamicHeaderManagerSettings = DynamicHeaderManagerSettings()
) = scrollHeader.setupDynamicHeader(this, headerLayoutRes, toolbarRes, settings)

// The same functions in the form that some callers write: the receiver as first argument.
@JvmName("addFloatingOf") fun addFloating(screen: BaseScreen, panel: View, lpr: LPR) = screen.addFloating(panel, lpr)
/**
 * The JvmName annotations are needed here because each extension above compiles to a static method
 * that takes its receiver first. For example, addGradientBackgroundDrawer(IDynamicHeaderManager,
 * Function1) would otherwise clash with this function on the JVM.
 */
@JvmName("addGradientBackgroundDrawerOf") fun addGradientBackgroundDrawer(manager: IDynamicHeaderManager, imagePaddingCalculator: ((DynamicHeaderManagerDrawConst) -> Number)? = null) =
        manager.addGradientBackgroundDrawer(imagePaddingCalculator)
@JvmName("addSolidBackgroundDrawerOf") fun addSolidBackgroundDrawer(manager: IDynamicHeaderManager, color: Int) = manager.addSolidBackgroundDrawer(color)
@JvmName("setupDynamicHeaderOf") fun setupDynamicHeader(screen: BaseScreen, headerLayoutRes: Int, toolbarRes: Int, settings: DynamicHeaderManagerSettings = DynamicHeaderManagerSettings()) =
        screen.setupDynamicHeader(headerLayoutRes, toolbarRes, settings)
@JvmName("addTitleDrawerOf") fun addTitleDrawer(manager: IDynamicHeaderManager, title: String? = null, condition: ((DynamicHeaderManagerDrawConst) -> Boolean)? = null) =
        manager.addTitleDrawer(title, condition)
