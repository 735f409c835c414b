/*
 * Screen component that follows its host activity's lifecycle while it belongs to a screen.
 * Setting a screen binds it to events and registers the handler with the activity found through
 * the screen's context; clearing the screen unbinds and removes the handler from that remembered
 * context. Activity start and stop rebind and unbind, and each lifecycle callback is forwarded to
 * an open hook for subclasses.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.view.View
import com.session.core.components.IComponentScreen
import com.garraria.AbstractActivity
import com.garraria.EventsUtils

//----------------------------------------------------------------------------
internal abstract class ComponentActivityHandler : IComponentScreen() {

    val handler: AbstractActivity.ActivityHandler = object : AbstractActivity.ActivityHandler {
        override fun isBlockBack(): Boolean = false
        override fun onDestroy() {
            this@ComponentActivityHandler.onActivityDestroy()
        }

        override fun onPause() {
            this@ComponentActivityHandler.onActivityPause()
        }

        override fun onResume() {
            this@ComponentActivityHandler.onActivityResume()
        }

        override fun onStart() {
            // onBind runs only when Bind returns true, both here and when a screen is set.
            if (EventsUtils.Bind(this@ComponentActivityHandler))
                this@ComponentActivityHandler.onBind()
            this@ComponentActivityHandler.onActivityStart()
        }

        override fun onStop() {
            EventsUtils.Unbind(this@ComponentActivityHandler)
            this@ComponentActivityHandler.onActivityStop()
        }
    }

    /**
     * Kept so removal uses the same context the handler was added with, even after the screen is
     * cleared.
     */
    private var context: Context? = null
    override fun onSetScreen(screen: IScreen?) {
        super.onSetScreen(screen)
        if (screen == null) {
            EventsUtils.Unbind(this)
            context?.let {
                AbstractActivity.RemoveHandler(it, handler)
            }
            context = null
        } else {
            if (EventsUtils.Bind(this))
                onBind()
            context = (screen as? View)?.context
            context?.let {
                AbstractActivity.AddHandler(it, handler)
            }
        }
    }

    open fun onActivityPause() {
    }

    open fun onActivityResume() {
    }

    open fun onActivityStart() {
    }

    open fun onActivityDestroy() {
    }

    open fun onActivityStop() {
    }

    open fun onBind() {
    }
}
//----------------------------------------------------------------------------
