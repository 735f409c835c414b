/*
 * Where an attached item appears: each value combines feed or post with single or gallery.
 */
package com.session.core.interfaces

enum class ItemAttachLocation(val isFeed : Boolean, val gallery : Boolean) {
    FeedSingle(true, false),
    FeedGallery(true, true),
    PostSingle(false, false),
    PostGallery(false, true)
}
