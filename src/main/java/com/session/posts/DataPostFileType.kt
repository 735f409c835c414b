/*
 * Lists the five kinds of file a post can carry.
 */
package com.session.posts

enum class DataPostFileType{
    Gallery,
    Audio,
    Video,
    Document,
    Cheque
}
