/*
 * Groups post files into one gallery item whose identity is the group of the first file, so two
 * galleries sharing that group count as the same item.
 */
package com.session.posts.data

import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.posts.ui.UIPanelPostGallery
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIPanelPostGallery::class)
class DataItemTagGallery : IListRequest.IdentifiedItem {

    lateinit var files: List<DataPosts.DataPostFile>

    /**
     * Null when files is empty; throws if files was never set.
     */
    val groupId: Int? get() = files.firstOrNull()?.group

    lateinit var post: DataPost

    var title: CharSequence? = null

    override fun getId(): Int = ArgumentHasher.Get("DataItemTagGallery", files.firstOrNull()?.group)

    override fun getModifyId(): Int = ArgumentHasher.Get(files, title)
}
