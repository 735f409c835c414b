/*
 * Small post list item that copies fields from a DataPost when constructed, so later reassignments
 * of those post properties are not seen; identity comes from the post id and the modify id from
 * the attached file.
 */
package com.session.core.interfaces

import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.updater.IListRequest

open class DataItemPostSmall(
    val post: DataPost,
    val file: DataPosts.DataPostFile?
): IListRequest.IdentifiedItem, IListRequest.IDataOffsetAdvanced, IListRequest.ColumnCounted {
    /**
     * Returned by getColumnCount; starts at 1 and can be changed after construction.
     */
    var columnsCount: Int = 1
    val postId = post.id
    /**
     * Order, user and community fields are null whenever the matching post object is null.
     */
    val orderSum = post.order?.order_sum
    val orderCurrency = post.order?.currency
    val memberId = post.order?.member_id
    val small_preview_box = post.small_preview_box
    val small_preview = post.small_preview
    val placeholder_picture = post.placeholder_picture
    val userPhoto = post.user?.photo
    val is_show_author = post.is_show_author
    val communityLogo = post.community?.logo
    val communityTitle = post.community?.title
    val kickbacks = post.kickbacks

    override fun getId(): Int {
        return ArgumentHasher.Get("DataItemPostSmall", postId)
    }

    override fun getItemOffset(): Int = 0
    /**
     * No outer offset, and RealSizes.intSize1 between neighbouring items.
     */
    override fun getItemBetweenOffset(): Int
        = RealSizes.intSize1

    override fun getColumnCount(): Int
        = columnsCount

    /**
     * Hashed from the file alone, null included, so post fields never enter the modify id.
     */
    override fun getModifyId(): Int
        = ArgumentHasher.Get(file)
}
