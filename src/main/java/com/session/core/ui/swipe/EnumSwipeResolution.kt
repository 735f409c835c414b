/*
 * Answers per direction; YesPriority outranks Yes, Block skips a subtree.
 */
package com.session.core.ui.swipe

enum class EnumSwipeResolution{
    YesPriority,
    Yes,
    No,
    Block
}
