/*
 * Bridges a Parse get-first callback to a coroutine, resuming with the object and error paired
 * rather than throwing.
 */
package com.session.parse

import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GetFirstCallback<T : ParseObject>(private val cont: Continuation<Pair<T?, Exception?>>) : GetCallback<T> {
  override fun done(obj: T?, ex: ParseException?) {
    cont.resume(Pair(obj, ex))
  }
}
