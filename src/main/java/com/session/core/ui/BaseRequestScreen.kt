/*
 * Combines a request-loading view with the navigation screen contract and owns a list of screen
 * components. Attach, detach and layout are forwarded to every component in the list. A component
 * added after the screen is attached is attached at once, so it gets the same callbacks whether it
 * is added before or after attachment.
 */
package com.session.core.ui

import android.content.Context
import com.session.core.components.IComponentScreen
import com.session.core.extensions.getStr
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreen
import com.garraria.EventHooks
import java.io.Serializable

abstract class BaseRequestScreen<D : Serializable>(context: Context) : BaseRequestView<D>(context), IScreen {
    private val componentList = arrayListOf<IComponentScreen>()
    var isAttachedScreen = false

    override fun getComponents(): List<IComponentScreen> {
        return componentList
    }

    override fun addComponent(component: IComponentScreen) {
        componentList.add(component)
        // Injection happens on every add, before any attach callback.
        if (component.injectable)
            component.onInjected()
        // The attach loop in onAttachedToWindow has already run by now, so a late component must
        // be attached here.
        if (isAttachedScreen)
            component.onAttachScreen(this)
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun getTitle(): CharSequence? {
        return getStr("app_name")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        for (component in componentList) {
            component.onAttachScreen(this)
        }
        isAttachedScreen = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The flag is cleared first, so anything added during teardown is not attached to a
        // detached screen.
        isAttachedScreen = false
        for (component in componentList) {
            component.onDetachScreen()
            // The back-reference is dropped so a detached component no longer points at this
            // screen.
            component.screen = null
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        for (component in componentList) {
            component.onLayout()
        }

        // The hook fires only after every component has handled the layout pass.
        EventHooks.Run(this, EventHooks.OnScreenLayout)
    }

    override fun hasBackButton(): Boolean {
        return true
    }
}
