/*
 * Declares an attachment item that shows a post file at a location with progress, accepts added
 * descriptions, and can be cleaned.
 */
package com.session.core.interfaces

import com.session.core.data.DataPost
import com.session.core.data.DataPosts

interface IUIItemAttach {
    fun setFile (post: DataPost, file: DataPosts.DataPostFile, location: ItemAttachLocation, progress: Double)
    fun addDescription(text: CharSequence)
    fun clean ()
}
