/*
 * Lazily resolves an optional ICustomTabsHelper once through Helpers.get; getCustomTabs exposes
 * the same value to Java callers.
 */
@file:JvmName("ICustomTabsHelperKt")

package com.session.core.interfaces

import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.modules.Helpers

val CustomTabs: ICustomTabsHelper? by lazy { Helpers.get(ICustomTabsHelper::class.java) }

/**
 * The ?. call skips connecting when CustomTabs is null.
 */
fun BaseScreen.connectCTabs(enable: Boolean = true) {
    CustomTabs?.connect(context, enable)
}

@JvmName("customTabs") fun getCustomTabs() = CustomTabs
