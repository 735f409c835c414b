/*
 * Request component whose request, arguments and result callback are supplied after construction
 * through setData, instead of by overriding.
 */
package com.session.core.components

import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.Request
import java.io.Serializable

class SimpleRequestComponentScreen<D:Serializable>(baseScreen: BaseScreen) : BaseRequestComponentScreen<D>(baseScreen) {

	private lateinit var requestData : Request<D>
	private lateinit var argsData : Array<out Any>
	private lateinit var callback : (D) -> Unit

	override val request: Request<D> get() = requestData
	@Suppress("UNCHECKED_CAST") override val args: Array<Any> get() = argsData as Array<Any>

	init {
		// Request and args are lateinit, so reading them before setData throws; the flag stays
		// false until then.
		hasRequestAndArgs = false
	}

	fun setData(request : Request<D>,
				args : Array<out Any>,
				onSetValue : (D) -> Unit){
		this.requestData = request
		this.argsData = args
		this.callback = onSetValue
		hasRequestAndArgs = true
		setIninialState()
		// If the component is already on a screen, onAttached is called again here, because the
		// earlier attach ran without data.
		if (screen != null)
			onAttached()
	}

	override fun onSetValue(value: D) {
		callback(value)
	}

}
