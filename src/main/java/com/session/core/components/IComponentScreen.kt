/*
 * Base class for a component that lives inside a navigation screen and receives events. Attaching
 * stores the screen, which triggers onSetScreen when it changes, and binds the component to
 * EventsUtils; detaching only unbinds and leaves the screen set. The keyboard helpers do anything
 * only when the screen is a BaseScreen.
 */
package com.session.core.components

import android.view.View
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.closeKeyboard
import com.session.core.ui.shell.nav.isKeyboardOpen
import com.session.core.ui.shell.nav.openKeyboard
import com.garraria.EventsUtils
import kotlin.properties.Delegates

abstract class IComponentScreen : EventsUtils.EventHandler {

		public var injectable:Boolean = false

		/**
		 * onSetScreen runs only when the new value differs from the old one, so assigning the same
		 * screen again does nothing.
		 */
		var screen : IScreen? by Delegates.observable(null){
			_, old, new ->
			if (old != new) onSetScreen(new)
		}


		open fun onSetScreen(screen:IScreen?)
		{

		}

		open val topBarForegroundColor:Int? get() = null
		open val topBarColor:Int? get() = null

		open fun hasSupportButton(): Boolean? = null
		open val icons: ArrayList<DataShellIcon>? get() = null

		open val title:CharSequence? get() = null

		protected fun openKeyboard(view:View)
		{
			val screen = this.screen
			if (screen is BaseScreen)
				screen.openKeyboard(view)
		}

		protected fun closeKeyboard()
		{
			val screen = this.screen
			if (screen is BaseScreen)
				screen.closeKeyboard()
		}

		open fun onAttachScreen(screen:IScreen)
		{
			this.screen = screen
			EventsUtils.Bind(this)
		}

		open fun onLayout() {}

		open fun onDetachScreen()
		{
			EventsUtils.Unbind(this)
		}

		open fun onKeyboardChanged(){}

		public open fun onDestroy() {
			i--
		}

		open fun onInjected(){
			i++
		}

		fun isKeyboardOpen() : Boolean
		{
			val screen = this.screen
			if (screen is BaseScreen)
				return screen.isKeyboardOpen()
			return false
		}

		override fun handle(eventId: Int, data:Any?) { }

		companion object {
			/**
			 * This counter is shared by all instances: onInjected adds one and onDestroy subtracts
			 * one, so it only balances when subclasses call super.
			 */
			var i: Int = 0
		}
}
