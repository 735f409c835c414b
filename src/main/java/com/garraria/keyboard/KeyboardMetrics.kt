package com.garraria.keyboard

/**
 * - Contains static information about the keyboard's state.
 * */
object KeyboardMetrics {

    /** Last reported keyboard height, -1 until set */
    private var keyboardHeight = -1

    /** Last reported keyboard state, -1 until set */
    private var keyboardState = -1

    /**
     * Stores the value as given, with no range check, so -1 can be set again.
     */
    fun setKeyboardHeight(value: Int) {
        keyboardHeight = value
    }

    fun setKeyboardState(value: Int) {
        keyboardState = value
    }
}
