/*
 * Bridges a Parse find callback to a coroutine, resuming with the list and any error together as
 * one pair.
 */
package com.session.parse

import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FindAsyncCallback<T : ParseObject>(private val cont: Continuation<Pair<List<T>?, Exception?>>) : FindCallback<T> {
  override fun done(list: MutableList<T>?, ex: ParseException?) {
    // Resumes normally even on failure, so callers must check the error half; either half may be
    // null.
    cont.resume(Pair(list, ex))
  }
}
