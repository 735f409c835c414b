package com.session.core.ui.shell.nav

/**
    Optional implement this inteface to catch back button
 */
interface IScreenOnKeyBack{
    /**
        Return true to block back with stack, or false othervise
     */
    fun isBlockBack(): Boolean
}
