/*
 * Adds an alignment to an image item. It joins the parent id, so one image at two alignments makes
 * two items, while changes follow the parent's modify hash.
 */
package com.session.posts.data

import com.session.posts.ui.UIItemPostAttachImageAligned
import com.garraria.ArgumentHasher
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemPostAttachImageAligned::class)
class DataItemTagImageAligned(var align: ImageAlign) : DataItemTagImage() {


    override fun getId(): Int {
        return ArgumentHasher.Get("DataItemTagImageAligned", align, super.getId())
    }

    override fun getModifyId(): Int {
        return ArgumentHasher.Get(super.getModifyId())
    }
}
