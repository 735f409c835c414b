/*
 * Returns the current screen's in-app URL, or null when BaseApp has no current screen.
 */
package com.session.core.api

import com.session.core.BaseApp

fun findScreen() = BaseApp.currentScreen?.getInAppUrl()
