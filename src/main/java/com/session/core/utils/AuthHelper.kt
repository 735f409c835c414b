/*
 * Picks the start screen: token registration when no access token is stored, profile registration
 * when cached tunnel data is missing or invalid, and the main screen otherwise. Every coroutine
 * runs on the main dispatcher. Screen switches are padded so that at least 400 time units pass
 * since startTime. After opening the main screen from the splash, it refetches tunnel data and
 * falls back to profile registration if the data is still incomplete.
 */
package com.session.core.utils

import android.content.Context

import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.api.requestProfile
import com.session.core.extensions.currentTime
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.applicationHelper

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Helper to go to next screen
 */
object AuthHelper: CoroutineScope {
	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Main

	private val userDataTunnels by lazy { applicationHelper.userDataTunnels }

	/**
	 * Fails on the first active tunnel whose cached data is absent or fails validation; a null
	 * tunnel list counts as complete.
	 */
	private fun hasCompleteUserData(): Boolean {
		userDataTunnels?.forEach {
			if (it.isActive && it.request.getCacheData(*it.args)?.let { r -> it.validateDataInternal(r) } != true) return false
		}
		return true
	}

	/**
	 * When at least one token is set, any empty one is cleared; the result reflects only the
	 * access token.
	 */
	private fun hasToken(): Boolean {
		val tokenEmpty = Core.token.isEmpty()
		val refreshTokenEmpty = Core.refreshToken.isEmpty()
		if (!tokenEmpty || !refreshTokenEmpty) {
			if (tokenEmpty)
				Core.token.clear()
			if (refreshTokenEmpty)
				Core.refreshToken.clear()
		}
		return !Core.token.isEmpty()
	}

	/**
	 * Sends one request per distinct request and args pair of active tunnels, then completes once
	 * all have finished.
	 */
	internal fun requestUserDataAsync(): Job {
		return launch {
			val list = arrayListOf<Deferred<*>>()
			val uniqueList = arrayListOf<Pair<*, *>>()
			userDataTunnels?.forEach {
				val unique = it.request to it.args
				if (unique !in uniqueList && it.isActive) {
					list.add(sendAsync(it.request, *it.args))
					uniqueList.add(unique)
				}
			}
			list.forEach { it.join() }
		}
	}

	fun clearTunnelsCache() {
		userDataTunnels?.forEach { it.request.clearCacheData(*it.args) }
	}

	fun preloadTunnelsCache() {
		userDataTunnels?.forEach { it.request.getCacheData(*it.args) }
	}

	fun toNextScreen(context: Context, fromSplash: Boolean = false, startTime: Long = 0L, jobForMain: Job? = null) {
		// Calls from any context other than the current activity are ignored.
		if (BaseApp.currentActivity != context) return
		launch(Dispatchers.Main) {
			if (!hasToken()) {
				BaseApp.current.setLanguage()
				// With startTime 1000 and currentTime 1150, this waits 250; once more than 400 has
				// passed, it waits 0.
				delay((400 - (currentTime - startTime)).coerceAtLeast(0))
				CoreStarter.RegToken(context)
				return@launch
			}
			BaseApp.current.setLanguage(requestProfile.cacheData)
			if (!hasCompleteUserData()) {
				delay((400 - (currentTime - startTime)).coerceAtLeast(0))
				CoreStarter.RegProfile(context)
				return@launch
			}
			jobForMain?.join()
			delay((400 - (currentTime - startTime)).coerceAtLeast(0))
			CoreStarter.Main(context)
			// Tunnel data is refreshed after the main screen opens, which can still redirect to
			// profile registration.
			if (fromSplash) {
				requestUserDataAsync().join()
				if (!hasCompleteUserData()) {
					CoreStarter.RegProfile(context)
				}
			}
		}
	}
}
