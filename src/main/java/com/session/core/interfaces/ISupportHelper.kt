/*
 * Declares support screens and post-menu hooks. hasPostMenuItem reports whether a post gets an
 * entry, and createPostMenuItem returns that entry's label and action, or null.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.data.DataPost
import com.session.core.ui.UIButtonIcon

interface ISupportHelper {
    fun showComplaintScreen (context: Context, reasons: List<CharSequence>, postId: String)
    fun showCreateTicketScreen (context: Context, subject: String? = null, category: Int = -1)

    fun getSupportButton (context: Context) : UIButtonIcon
    fun hasPostMenuItem (view: View, post: DataPost) : Boolean
    fun createPostMenuItem (view: View, post: DataPost) : Pair<CharSequence, () -> Unit>?
}
