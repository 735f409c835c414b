/*
 * Declares a helper that decides whether a post has a menu and builds that menu's entries.
 */
package com.session.core.interfaces

import android.view.View
import com.session.core.data.DataPost

interface IUnsubscribesHelper {
    fun hasPostMenu(post: DataPost): Boolean
    /**
     * Suspends; each pair is a label and the action to run for it.
     */
    suspend fun createPostMenuList(anchor: View, post: DataPost): List<Pair<CharSequence, () -> Unit>>
}
