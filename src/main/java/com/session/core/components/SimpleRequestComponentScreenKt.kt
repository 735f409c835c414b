@file:JvmName("SimpleRequestComponentScreenKt")

package com.session.core.components

import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.Request
import java.io.Serializable

/**
 * Metod ich usunowa i anuluje wszzystki akudane aktualne requesty
 */
fun BaseScreen.resetRequest()
{
	// Each request component is marked destroyed, reset to its normal state, then removed.
	components.filterIsInstance<SimpleRequestComponentScreen<*>>().forEach {
		it.isDestroyed = true
		it.setNormal()
		removeComponent(it)
	}
}

/**
 * Metod umieszaza chain reuqust i zarazem powoduje że boxy typu emeny czy errrory są aktualnie attachate do boxa
 * Jeżeli ekran ma jakes chain reuqesty te są usuwane
 */
fun <T:Serializable>BaseScreen.setRequest(request : Request<T>,
					args : Array<out Any>,
					onSetValue : (T) -> Unit) : SimpleRequestComponentScreen<T>
{
	val component = SimpleRequestComponentScreen<T>(this)

	// True when an earlier request component was removed; then the new one is added on a later
	// post.
	var canPost = false
	for (req in components.filterIsInstance<SimpleRequestComponentScreen<*>>())
	{
		canPost = true
		req.isDestroyed = true
		removeComponent(req)
	}

	val post = Runnable {
		component.setData(request = request, args = args, onSetValue = onSetValue)
		addComponent(component)
	}

	if (canPost)
		this.post(post)
	else post.run()

	// When posted, the returned component has no data yet and is not yet added.
	return component
}

@JvmName("setRequestOf")
fun <T:Serializable> setRequest(screen : BaseScreen, request : Request<T>, args : Array<out Any>, onSetValue : (T) -> Unit) =
	screen.setRequest(request, args, onSetValue)
