/*
 * Carries every argument of showSelector across the progress dialog used for the block lookup.
 * When that dialog closes it passes them on unchanged, which fills listResult and resumes the
 * suspended menu request.
 */
package com.session.unsubscribes

import android.content.Context
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.dialog.AbstractDialogView
import com.garraria.updater.DataResultDynamic
import kotlin.coroutines.Continuation

class PostMenuCloseCallback(
    private val post: DataPost,
    private val userId: Int?,
    private val isShowAuthor: Boolean,
    private val community: DataPosts.DataPostCommunity?,
    private val listResult: ArrayList<Pair<CharSequence, () -> Unit>>,
    private val order: DataPosts.DataPostOrder?,
    private val companyId: Int?,
    private val companyName: String?,
    private val continuation: Continuation<List<Pair<CharSequence, () -> Unit>>>,
    private val context: Context,
    private val onUpdate: (DataResultDynamic) -> Unit
) : AbstractDialogView.ICloseCallback {

    /**
     * This must run at most once for each instance, because a second call would append to the same
     * list and resume the continuation again.
     */
    override fun onClose() {
        showSelector(
            post = post,
            userId = userId,
            isShowAuthor = isShowAuthor,
            community = community,
            listResult = listResult,
            order = order,
            companyId = companyId,
            companyName = companyName,
            continuation = continuation,
            context = context,
            onUpdate = onUpdate
        )
    }

}
