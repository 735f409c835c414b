/*
 * Sets a dialog's status and navigation bar darkness from the bar manager of the last entry in
 * AllUI when that entry's dialog has one. Otherwise it uses the flags of a hosting BaseActivity,
 * or else passes false for both.
 */
package com.session.core.dialog

import com.session.core.activity.BaseActivity

fun AbstractDialogView.checkParentBarStyle(){
    val manager=AbstractDialogView.Dialog.AllUI.lastOrNull()?.dialog?.systemBarColorsManager
    if(null!=manager){
        setupStatusBar(manager.isDarkStatusBar, manager.isDarkNavigationBar)
    }
    else {
        if (context is BaseActivity){
            setupStatusBar((context as BaseActivity).isDarkStatusBar, (context as BaseActivity).isDarkNavigationBar)
        }
        else {
            setupStatusBar(false, false)
        }
    }
}
