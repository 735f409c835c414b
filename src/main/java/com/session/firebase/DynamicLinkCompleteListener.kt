package com.session.firebase

import android.net.Uri

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class DynamicLinkCompleteListener<TResult>(
    private val continuation: Continuation<Uri?>
) : OnCompleteListener<TResult> {
    /**
     * On success this resumes with the pending link. It resumes with null on failure or when the
     * result is not PendingDynamicLinkData. A canceled task is left to the canceled listener.
     */
    override fun onComplete(task: Task<TResult>) {
        if (task.isSuccessful) {
            val dynamicLink = (task.result as? PendingDynamicLinkData)?.link
            continuation.resume(dynamicLink)
        } else if (!task.isCanceled) {
            continuation.resume(null)
        }
    }
}
