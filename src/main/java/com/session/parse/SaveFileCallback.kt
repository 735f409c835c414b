package com.session.parse

import com.parse.ParseException
import com.parse.ParseFile
import com.parse.SaveCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// A failed save resumes with null instead of an exception.
internal class SaveFileCallback(private val cont: Continuation<ParseFile?>, private val file: ParseFile) : SaveCallback {
  override fun done(ex: ParseException?) {
    // The exception itself is dropped, so callers cannot tell why the save failed.
    if (ex != null) cont.resume(null)
    else cont.resume(file)
  }
}
