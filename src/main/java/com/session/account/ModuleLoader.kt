/*
 * Registers this loader as the IAccountHelper and maps two profile URL patterns to runnable class
 * names when loaded. Its open methods never show a screen directly: each wraps a profile screen in
 * an Events.toContentUI event and returns it.
 */
package com.session.account

import android.content.Context
import com.session.account.ui.UIScreenContactProfile
import com.session.account.ui.UIScreenContactProfileEdit
import com.session.core.Events
import com.session.core.Urls
import com.session.core.interfaces.IAccountHelper
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

class ModuleLoader : IModuleLoader(), IAccountHelper {

	/**
	 * Adapts an optional Kotlin lambda to the screen's save callback, so a null lambda turns
	 * saving into a no-op.
	 */
	class SaveCallbackAdapter(private val callbacks: Function0<Unit>?): UIScreenContactProfileEdit.SaveCallback2 {
		override fun onSave() {
			callbacks?.invoke()
		}
	}

	override fun onLoad() {
		super.onLoad()
		Helpers.register(IAccountHelper::class.java.name, this)
		Urls.registerUrl("/profile/contact/%d", "com.session.account.RunnableProfileContactId")
		Urls.registerUrl("/profile/account/%d", "com.session.account.RunnableProfileAccountId")
	}

	/**
	 * The id fills the third constructor slot for accounts; openContact below puts it in the
	 * second.
	 */
	override fun openAccount(context: Context, id: Int) =
		EventsUtils.Event(
			Events.toContentUI,
			UIScreenContactProfile(context, null, id)
		)

	override fun openContact(context: Context, id: Int) =
		EventsUtils.Event(
			Events.toContentUI,
			UIScreenContactProfile(context, id, null)
		)

	override fun openEditContact(context: Context, id: Int, callbacks: Function0<Unit>?) =
		EventsUtils.Event(
			Events.toContentUI,
			UIScreenContactProfileEdit.Create(
				context,
				id, null,
				SaveCallbackAdapter(callbacks)
			)
		)

	override fun getName(): String = "Account"
}
