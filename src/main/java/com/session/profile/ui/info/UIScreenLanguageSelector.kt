/*
 * Lists the languages from the dictionary request on a white screen. Tapping a language other than
 * the profile's current one sends a language change through a progress dialog. On success, it
 * clears the language-related user cache, saves the in-app URL of the top screen in the nav stack
 * to Core.nextUrl, and starts the splash screen. A fixed in-app URL identifies the screen, and
 * filter text is applied to its list.
 */
package com.session.profile.ui.info

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.session.core.Core
import com.session.core.api.requestProfile
import com.session.core.data.DataResultProfile
import com.session.core.dialog.ICallbackResult
import com.session.core.dialog.ProgressDialogView
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getFullInAppUrl
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.core.utils.CoreStarter
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.int_

@Keep
class UIScreenLanguageSelector(context: Context) : BaseScreen(context), IScreenFilter {
    init {
        setBackgroundColor(Color.WHITE)
        // Read once at construction and never reassigned here; after a successful change the app
        // goes to the splash screen.
        var lastId = requestProfile.cacheData?.language?.id
        val uiRecycle = getUIRecycle(this)
        uiRecycle.setEnabled(false)
        uiRecycle.setData(
            api.dictionaryApi.requestLanguages,
            Request.EmptyArgs
        )
        uiRecycle.setOnItemClick { view, position, item ->
            (item as? DataResultDynamic)?.let { dyn ->
                val langId = int_(dyn, "id")?.toInt()
                // Ignores items without an id and re-selection of the current language. If the
                // profile had no language, any id is accepted.
                if (langId != null && (lastId == null || langId != lastId)) {
                    ProgressDialogView.send(
                        context,
                        null,
                        requestProfile,
                        requestProfile.ArgsLang(langId),
                        object : ICallbackResult<DataResultProfile> {
                            override fun onComplete(result: DataResultProfile) {
                                Core.cleanUserCache(false, "language")
                                // Takes the last screen on the nav stack; if it is a BaseScreen
                                // with an in-app URL, that URL is stored before the restart.
                                searchNavShell(uiRecycle)?.stack?.lastOrNull()
                                    ?.let {
                                            v->
                                        if (v is BaseScreen) getFullInAppUrl(v)?.let {
                                            u ->
                                            Core.nextUrl.save(u)
                                        }
                                    }

                                // Runs only after the profile update succeeds; nothing here
                                // handles a failed request.
                                CoreStarter.Splash(context)
                            }
                        })
                }
            }
        }
    }

    override fun getTitle(): CharSequence {
        return getStr("select_language")
    }

    override fun hasSupportButton(): Boolean {
        return false
    }

    override fun getPlaceholder(): CharSequence? {
        return null
    }

    override fun setFilter(s: String?) {
        // Applies the search text to this screen's language list.
        setDefaultFilter(getUIRecycle(this), s)
    }

    override fun getInAppUrl(): String {
        return "/language/select"
    }
}
