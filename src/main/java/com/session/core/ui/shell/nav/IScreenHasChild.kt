package com.session.core.ui.shell.nav

interface IScreenHasChild {
    fun getScreenChild(): BaseScreen?
}
