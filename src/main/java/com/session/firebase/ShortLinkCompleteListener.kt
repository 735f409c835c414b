package com.session.firebase

import android.net.Uri

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.ShortDynamicLink

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ShortLinkCompleteListener<TResult>(
    private val continuation: Continuation<Uri?>
) : OnCompleteListener<TResult> {
    /**
     * On success this resumes with the short link. It resumes with null on failure or when the
     * result is not a ShortDynamicLink. A canceled task is left to the canceled listener.
     */
    override fun onComplete(task: Task<TResult>) {
        if (task.isSuccessful) {
            val shortLink = (task.result as? ShortDynamicLink)?.shortLink
            continuation.resume(shortLink)
        } else if (!task.isCanceled) {
            continuation.resume(null)
        }
    }
}
