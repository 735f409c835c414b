/*
 * Holds one slide's image url and its showtime; it has no behaviour.
 */
package com.session.lessons.activity

class LessonSlide(
    val url: String,
    val showtime: Int
)
