package com.session.core.ui.shell.nav

interface IScreenSameTabClick {
    /**
        Called when the tab of this screen is clicked again
     */
    fun onSameTabClicked()
}
