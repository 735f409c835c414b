/*
 * Lists the six slide kinds a post file can be shown as.
 */
package com.session.posts

enum class DataPostFileSlideType{
    Image,
    ChequeImage,
    Cheque,
    Document,
    Video,
    Audio
}
