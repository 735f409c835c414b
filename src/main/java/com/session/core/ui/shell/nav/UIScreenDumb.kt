/*
 * Provides a placeholder screen view that draws only its url text and passes its lifecycle on to
 * the registered components. When the view attaches, it also hands the url to Urls.runAnyUrl along
 * with the nav shell it finds.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.session.core.Urls
import com.session.core.components.IComponentScreen
import com.session.core.ui.shell.DataShellIcon
import com.garraria.Paints
import com.garraria.RealSizes
import java.util.ArrayList

class UIScreenDumb(context: Context, private val url : String) : View(context), IScreenGetUrl {
	private val components = ArrayList<IComponentScreen>()
	var isAttached = false
	
	companion object {
		fun create(context: Context, url: String) = UIScreenDumb(context, url)
	}
	
	/**
	 * A component is injected as soon as it is added; it is attached here only if the screen is
	 * already attached, otherwise in onAttachedToWindow.
	 */
	override fun addComponent(component: IComponentScreen) {
		components.add(component)
		if (component.injectable)
			component.onInjected()
		if (isAttached)
			component.onAttachScreen(this)
	}
	
	override fun draw(canvas: Canvas) {
		super.draw(canvas)
		
		url.let { canvas.drawText(it, RealSizes.floatSize50, RealSizes.floatSize50, Paints.GetPaint("OpenSans-Regular.ttf", 16, Color.BLACK)) }
	}
	override fun getComponents(): List<IComponentScreen> = components
	/**
	 * Drops the query part, e.g. "shop/item?id=3" becomes "shop/item".
	 */
	override fun getInAppUrl() = url.split("?").first()
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		components.forEach { it.onAttachScreen(this) }
		// The flag is set after the loop, so each existing component is attached exactly once
		// here.
		isAttached = true
		
		Urls.runAnyUrl(context, url, searchNavShell())
	}
	
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		isAttached = false
		// Each component is detached and loses its screen reference, so it holds no link to this
		// view after removal.
		components.forEach {
			it.onDetachScreen()
			it.screen = null
		}
	}
	
	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		components.forEach { it.onLayout() }
	}
	override fun toString() = "$url (dumb ui)"
	
	override fun getTitle(): CharSequence = ""
	override fun canNavigateToInAppUrl() = true
	override fun getInAppName(): String? = null
	override fun getIcons(): ArrayList<DataShellIcon>? = null
	override fun getInAppContent(): String? = null
	override fun hasBackButton() = true
}
