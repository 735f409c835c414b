package com.session.core.ui.shell.nav

/**
    Implement this inteface to hook screen results
 */
interface IScreenOnResult{
    /**
        @param result Can be a dinamic object
     */
    fun onResult(result:Any)
}
