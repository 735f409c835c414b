/*
 * The four swipe directions used to pick a resolution field.
 */
package com.session.core.ui.swipe

enum class EnumSwipeDirection{
        Left,
        Up,
        Right,
        Down
}
