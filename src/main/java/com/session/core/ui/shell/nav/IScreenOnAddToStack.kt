package com.session.core.ui.shell.nav

/**
    Implement this inteface to hook the screen being added to the stack
 */
interface IScreenOnAddToStack{
    fun onAddToStack()
}
