/*
 * Opens a url delivered by broadcast inside the app. If the shell activity is already alive, it is
 * brought to the front and the url is run in its nav shell. Otherwise the splash activity is
 * started with the url as an extra.
 */
package com.session.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Urls
import com.session.core.interfaces.applicationHelper
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.Delayed
import com.session.core.utils.ViewHelper
import com.garraria.HistoryHelper

class ReceiverInAppUrl  : BroadcastReceiver() {

    companion object {

        /**
         * @return true if a running shell activity was reused, so the splash activity need not be started
         */
        fun startUrlOnExistMainShell(url: String? = null): Boolean {
            // The token activity stands in for the main activity while no token is cached, so a
            // url received before sign-in goes to the token screen's shell.
            val mainActivityName = if(!Core.getToken().hasCache()) applicationHelper.tokenActivity else applicationHelper.mainActivity
            val mainActivity = BaseApp.activityStack.find { it.javaClass.name == mainActivityName }
            if (mainActivity != null && !mainActivity.isFinishing) {
                HistoryHelper.add("ReceiveUrl restart ${mainActivity.javaClass.simpleName}")
                val shell = ViewHelper.SearchChild(UINavShell::class.java,mainActivity.window.decorView);
                if (shell != null) {
                    val intent = Intent(mainActivity, mainActivity.javaClass)
                    // REORDER_TO_FRONT raises the existing instance instead of creating a second
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    mainActivity.startActivity(intent)
                    if (url != null) {
                        // The url runs 50 ms after the reorder request rather than in the same
                        // call.
                        Delayed.Run(50) {
                           Urls.runAnyUrl(shell.context, url, shell)
                        }
                    }
                    return true
                }
            }
            return false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val url = intent.getStringExtra("url")
        // A missing url does nothing, and a url already handled by a running shell skips the
        // splash.
        if(url!=null && !startUrlOnExistMainShell(url)){
            var splashIntent = Intent(BaseApp.getCurrent(), Class.forName(applicationHelper.splashActivity))
            // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP closes
            // anything above an existing splash.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            splashIntent.putExtra("url", url)
            BaseApp.getCurrent().startActivity(splashIntent)
        }
    }
}
