/*
 * Describes an image in a post, built either from a file record or from a bare src and link that
 * convertIfNeed turns into one.
 */
package com.session.posts.data

import android.net.Uri
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.posts.ui.UIItemPostAttachImage
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemPostAttachImage::class)
open class DataItemTagImage : IListRequest.IdentifiedItem {


    /**
     * Does nothing once file is set. Sizes come from the sswidth and ssheight query parameters, so
     * ?sswidth=640 gives width 640, and missing or non-numeric values stay null.
     */
    fun convertIfNeed() {
        if (file == null) {
            val file = DataPosts.DataPostFile()
            file.src = src
            file.link = link
            file.type = "image"
            //get sizes from url if need

            try {
                val uri = Uri.parse(file.src)
                file.width = uri.getQueryParameter("sswidth")?.toIntOrNull()
                file.height = uri.getQueryParameter("ssheight")?.toIntOrNull()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            this.file = file
        }
    }

    var file: DataPosts.DataPostFile? = null

    var src: String? = null

    var link: String? = null

    var post: DataPost? = null

    var text: CharSequence? = null

    var withTopPadding: Boolean = true

    override fun getId(): Int {
        // Falls back from the file id to its src, then to the bare src.
        return ArgumentHasher.Get(file?.id ?: file?.src ?: src)
    }

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(file, text, withTopPadding)
    }
}
