/*
 * Resumes the short-link coroutine with null on cancellation, so createDynamicLink falls back to
 * the long link.
 */
package com.session.firebase

import android.net.Uri

import com.google.android.gms.tasks.OnCanceledListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ShortLinkCanceledListener(
    private val continuation: Continuation<Uri?>
) : OnCanceledListener {
    override fun onCanceled() {
        continuation.resume(null)
    }
}
