/*
 * Horizontal placement for an aligned image; its value feeds that item's id.
 */
package com.session.posts.data

enum class ImageAlign {
    Left,
    Center,
    Right
}
