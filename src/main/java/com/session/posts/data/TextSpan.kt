/*
 * Marks a range of text, from start to end, with an attached object.
 */
package com.session.posts.data

class TextSpan{
    var start: Int = 0
    var end: Int = 0
    var obj: Any? = null
}
