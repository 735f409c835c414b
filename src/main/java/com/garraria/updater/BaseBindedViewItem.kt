/*
 * A view item that registers itself with EventsUtils as an event handler while attached to a
 * window and unregisters on detach.
 */
package com.garraria.updater

import android.content.Context
import com.garraria.EventsUtils

abstract class BaseBindedViewItem<T>(context: Context): BaseViewItem<T>(context), EventsUtils.EventHandler
{
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventsUtils.Bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
    }
}
