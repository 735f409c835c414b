/*
 * Loads directory/locales as a persistent request sent without an access token.
 */
package com.session.core.api

object RequestLocales : SimpleRequestDynamic(RequestLocales::class.java.simpleName, "directory/locales", 0, true, isPersistent = true, hasToken = false)
