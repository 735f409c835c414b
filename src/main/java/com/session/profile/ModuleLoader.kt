/*
 * Plugs the profile screens into the app's URL routing. onLoad registers this object as the
 * profile helper and records URL patterns with their screen class names. It also adds a redirect
 * that sends links to the signed-in user's own profile to "/profile/my", and a user-tag handler
 * that opens an account page. searchUrlOpen later turns an incoming URL into a screen. It tests
 * the fixed paths first, then the patterns in order, and adds the first match to the shell.
 */
package com.session.profile

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.getIntArg0
import com.session.core.getIntArgOpt0
import com.session.core.getStringArg0
import com.session.core.runUrl
import com.session.core.api.getRequestProfile
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IProfileHelper
import com.session.core.ui.shell.nav.INavShell
import com.session.profile.my.UIScreenProfileMy
import com.session.profile.ui.company.UIScreenUserProfileCompany
import com.session.profile.ui.info.UIScreenUserProfileInfo
import com.session.profile.ui.qr.UIScreenUserProfileQR
import com.session.profile.v2.UIScreenProfileByAccount
import com.session.profile.v2.UIScreenProfileByUser
import com.garraria.modules.Helpers

@Keep
class ModuleLoader : ICoreModuleLoader(), IProfileHelper {
    override fun onLoad() {
        super.onLoad()

        Helpers.register("com.session.core.interfaces.IProfileHelper", this)
        Urls.registerUrl("/account/%s", "com.session.profile.v2.UIScreenProfileByAccount")
        Urls.registerUrl("/user/%d", "com.session.profile.v2.UIScreenProfileByUser")

        Urls.registerUrl("/user/info", "com.session.profile.ui.UIScreenUserProfileInfo")
        Urls.registerUrl("/user/%d/info", "com.session.profile.ui.UIScreenUserProfileInfo")

        Urls.registerUrl("/user/qr", "com.session.profile.ui.UIScreenUserProfileQR")
        Urls.registerUrl("/user/%d/qr", "com.session.profile.ui.UIScreenUserProfileQR")

        Urls.registerUrl("/user/company", "com.session.profile.ui.company.UIScreenUserProfileCompany")

        Urls.registerUrl("/profile/my", "com.session.profile.my.UIScreenProfileMy")
        Urls.registerExample("/profile/my?page=%s")


        Urls.registerUrl("/language/select", "com.session.profile.ui.info.UIScreenLanguageSelector")

        // Links to the current user's own profile are redirected to "/profile/my"
        Urls.registerRedirect { url ->
            var anyNewLink: String? = null

            // Null when url does not fit "/user/%d". For example, "/user/42" yields 42, and if the
            // cached profile id is also 42 the target becomes "/profile/my".
            val id = Urls.getArgsByUrlAndPattern(url, "/user/%d")?.getIntArg0()
            if (id != null) {
                val p = getRequestProfile().cacheData
                val idProfileMy = p.id
                if (idProfileMy != null && id == idProfileMy) {
                    anyNewLink = "/profile/my"
                }
            }


            // The account check runs only when the user-id check has not already chosen a target.
            if (anyNewLink == null) {
                val login = Urls.getArgsByUrlAndPattern(url, "/account/%s")?.getStringArg0()

                if (login != null) {
                    val p = getRequestProfile().cacheData
                    val myAccount = p.member_id

                    // The login from "/account/%s" is compared with the cached member_id as plain
                    // strings.
                    if (login == myAccount) {
                        anyNewLink = "/profile/my"
                    }

                }
            }


            // The lambda yields null when neither pattern points at the current user.
            anyNewLink
        }


        // Drops the first character of the tag, so "@name" opens "/account/name". The handler
        // always returns true.
        Urls.registerUserTagHandler { userName ->
            runUrl("/account/" + userName.substring(1))
            true
        }



    }

    /**
     * Exact paths are compared first. Patterns follow, and the first pattern that matches adds its
     * screen. Returns false when no branch matches.
     */
    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        if (url == "/profile/my") {
            shell.addContent(UIScreenProfileMy(shell.context))
            return true
        } else if (url == "/user/company") {
            shell.addContent(UIScreenUserProfileCompany(shell.context))
            return true
        } else {
            // return@searchUrlOpen inside also exits the whole method, so no later pattern is
            // tried after a match.
            Urls.getArgsByUrlAndPattern(url, "/account/%s")?.also {
                shell.addContent(UIScreenProfileByAccount(shell.context, it.getStringArg0()))
                return@searchUrlOpen true
            }

            Urls.getArgsByUrlAndPattern(url, "/user/%d")?.also {
                shell.addContent(UIScreenProfileByUser(shell.context, it.getIntArg0()))
                return@searchUrlOpen true
            }

            (
                    Urls.getArgsByUrlAndPattern(url, "/user/%d/info") ?:
                    Urls.getArgsByUrlAndPattern(url, "/user/info")
            )?.also {
                // "/user/%d/info" is tried before "/user/info", so a URL with an id reaches the
                // screen through getIntArgOpt0.
                shell.addContent(UIScreenUserProfileInfo(shell.context, it.getIntArgOpt0()))
                return@searchUrlOpen true
            }


            (
                    Urls.getArgsByUrlAndPattern(url, "/user/%d/qr") ?:
                    Urls.getArgsByUrlAndPattern(url, "/user/qr")
            )?.also {
                // Same order as the info branch: the pattern with the id is tried first, then the
                // bare "/user/qr".
                shell.addContent(UIScreenUserProfileQR(shell.context, it.getIntArgOpt0()))
                return@searchUrlOpen true
            }
        }
        return false
    }

    override fun getName(): String {
        return "Profile"
    }
}
