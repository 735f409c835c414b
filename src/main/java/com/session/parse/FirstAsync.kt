/*
 * Runs a query's first-match lookup as a Deferred started on the main dispatcher, yielding the
 * object and error as a pair.
 */
package com.session.parse

import com.parse.ParseObject
import com.parse.ParseQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlin.coroutines.suspendCoroutine

fun <T : ParseObject> ParseQuery<T>.firstAsync() = GlobalScope.async(context = Dispatchers.Main) {
  suspendCoroutine<Pair<T?, Exception?>> { cont -> getFirstInBackground(GetFirstCallback(cont)) }
}
