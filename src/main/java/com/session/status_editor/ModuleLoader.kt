/*
 * On load it maps "/profile/status" to the V2 status screen's class name, and when the shell
 * searches that exact path it adds a new instance of that screen.
 */
package com.session.status_editor

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.ui.shell.nav.INavShell

@Keep
class ModuleLoader : ICoreModuleLoader(){
    override fun onLoad() {
        super.onLoad()
        Urls.registerUrl("/profile/status", "com.session.status_editor.UIScreenProfileStatusV2")
    }

    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        var res = false
        if (url == "/profile/status"){
            res = true
            shell.addContent(UIScreenProfileStatusV2(shell.context))
        }
        // Stays false for any other path, and then nothing is added to the shell.
        return res
    }

    override fun getName(): String {
        return "StatusEditor"
    }
}
