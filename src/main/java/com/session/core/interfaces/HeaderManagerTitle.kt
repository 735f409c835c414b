/*
 * Three title modes for a header manager: Empty, Screen or PageOrScreen.
 */
package com.session.core.interfaces

enum class HeaderManagerTitle {
    Empty,
    Screen,
    PageOrScreen
}
