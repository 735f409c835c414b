/*
 * Keeps one Application instance for the whole process; set must run before get.
 */
package com.garraria

import android.app.Application

object AppHolder {
	@Volatile
	private lateinit var app : Application

	fun set(app : Application){
		this.app=app
	}

	@JvmStatic
	fun get(): Application {
		return app
	}
}
