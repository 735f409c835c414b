/*
 * Bridges a Parse find callback to a coroutine, resuming with the list or throwing the Parse error
 * at the suspension point.
 */
package com.session.parse

import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class FindWithErrorCallback<T : ParseObject>(private val cont: Continuation<List<T>?>) : FindCallback<T> {
  override fun done(list: MutableList<T>?, ex: ParseException?) {
    // When an error is present the list is discarded.
    if (ex != null) cont.resumeWithException(ex)
    else cont.resume(list)
  }
}
