/*
 * Saves a Parse file as a Deferred started on the main dispatcher that yields the same file on
 * success and null on failure.
 */
package com.session.parse

import com.parse.ParseFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlin.coroutines.suspendCoroutine

fun ParseFile.saveAsync() = GlobalScope.async(context = Dispatchers.Main) {
  suspendCoroutine<ParseFile?> { cont -> saveInBackground(SaveFileCallback(cont, this@saveAsync)) }
}
