/*
 * Keeps a stored, most-recent-first list of accounts that have signed in, so the app can switch
 * between them. checkCurrentUser finds or creates the entry for the loaded profile and the current
 * Core tokens, moves it to the front and refreshes it. removeCurrentUser, searchByDataCode and
 * showUserList read or prune that same Items storage. Choosing an account in the list writes its
 * tokens back into Core and restarts through the splash screen.
 */
package com.session.core.utils

import android.content.Context
import com.session.core.Core
import com.session.core.data.DataParamCodeValidate
import com.session.core.data.DataResultProfile
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.garraria.CharsStyler
import com.garraria.DeviceIdentifier
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.setting.SettingHelper

object UserHelper {
    /**
     * Every mutation below is followed by Items.save(). Index 0 holds the account most recently
     * passed to checkCurrentUser.
     */
    private val Items by lazy {
        SettingHelper.Storage<ArrayList<DataUser>>(EventsUtils.Id("UserHelperItems_v7"), ArrayList()).apply {
            cacheType = SettingHelper.CacheType.Internal
        }
    }

    val hasMultiUser @JvmName("hasMultiUser") get() = HasMultiUser

    val HasMultiUser by lazy {
        SettingHelper.Storage(EventsUtils.Id("UserHelperHasMultiUser_v2"), false).apply {
            cacheType = SettingHelper.CacheType.Internal
        }
    }

    fun checkCurrentUser(profile: DataResultProfile) {
        try {
            var lastCountryId = Core.lastCountryId.get()
            val lastPhoneCodeText: String? = Core.lastPhoneCodeText.get()
            var lastPhoneText = Core.lastPhoneText.get()

            // The phone check runs only when all three stored values exist. Otherwise the values
            // are kept unverified. For example, a code "+7" with text "900" is cleaned as one
            // string and compared with each profile phone of the same country id.
            if (lastCountryId != null && lastPhoneCodeText != null && lastPhoneText != null) {
                val fullNumber = PhoneUtils.getClearPhone(lastPhoneCodeText + lastPhoneText)
                val phoneSearch =
                    profile.user_phones?.find {
                        it.country_id == lastCountryId && PhoneUtils.getClearPhone(
                            it.phone_number ?: ""
                        ) == fullNumber
                    }
                // The last entered phone is kept only if it belongs to this profile
                if (phoneSearch == null) {
                    lastCountryId = null
                    lastPhoneText = null
                }
            }

            val items = Items.get()
            val token = Core.token.get()
            val userId = profile.id
            val memberId = profile.member_id
            val tokenSource = Core.tokenSource.get()
            // Returning here means no entry is ever stored without a user id and token. The phone
            // check above is then simply discarded.
            if (userId == null || token == null) return

            val testBase = Core.testDomain.get()
            val refreshToken = Core.refreshToken.get()
            val name = profile.username

            // The key is test flag, user id and token source, so one user signed in through two
            // token sources gets two entries. For a new DataUser the remove is a no-op, and add(0)
            // just inserts it.
            var user =
                items.find { it.testBase == testBase && it.userId == userId && it.tokenSource == tokenSource }
                    ?: DataUser()
            items.remove(user)
            items.add(0, user)

            user.memberId = memberId
            user.userId = userId
            user.name = name
            user.refreshToken = refreshToken
            user.testBase = testBase
            user.token = token
            user.tokenSource = tokenSource
            user.deviceID = DeviceIdentifier.ID()
            user.countryId = lastCountryId
            // The country code is cleared, so searchByDataCode can match entries refreshed here
            // only by countryId.
            user.countryCode = null
            user.phoneNum = lastPhoneText

            Items.save()

        } catch (ex: Throwable) {
            Logger.send("ErrorUserHelper", ex)
        }
    }

    fun hasUsers() = Items.get().isNotEmpty()

    fun removeCurrentUser() {
        try {
            val token = Core.token.get() ?: return

            // This removes every entry sharing the current token, whatever its test flag or
            // source.
            Items.get().removeAll { it.token == token }
            Items.save()
        } catch (ex: Throwable) {
            Logger.send("ErrorUserHelper", ex)
        }
    }

    fun searchByDataCode(dataCode: DataParamCodeValidate): DataUser? {
        val it = Items.get()

        // Only token-source 0 entries for the current test flag qualify. The country may match by
        // id or by code.
        val find = it.find {
            it.testBase == Core.testDomain.get()
                    && it.tokenSource == 0
                    && it.phoneNum == dataCode.phone
                    && (it.countryId == dataCode.countryId || it.countryCode == dataCode.countryCode)
        }

        // An entry missing either token counts as not found, since it could not be switched to.
        return if (find == null || find.token == null || find.refreshToken == null) null else find
    }

    fun showUserList(context: Context, withRegister: Boolean) {
        val users = Items.get()

        val list = ArrayList<Pair<CharSequence, () -> Unit>>()

        // The user cache is cleaned first, then the four values are written without events, and
        // Splash starts only after all four are in place.
        val actionUser = { user: DataUser ->
            Core.cleanUserCache(reason = "change user")
            Core.token.saveWithoutEvent(user.token)
            Core.refreshToken.saveWithoutEvent(user.refreshToken)
            Core.tokenSource.saveWithoutEvent(user.tokenSource)
            Core.testDomain.saveWithoutEvent(user.testBase)
            CoreStarter.Splash(context)
        }

        users.forEach {
            val styler = CharsStyler.create().appendWithSize(it.name ?: "", 16)
            if (it.testBase) styler.append(" (TEST)")
            it.memberId?.let { memberId -> styler.appendBoldWithSize("\n$memberId", 16) }

            // Entries keep the order of users. The optional register entry is appended last, so a
            // selector index maps straight back into list.
            list.add(styler.get() to { actionUser(it) })
        }

        if (withRegister) {
            val styler = CharsStyler.create().appendBold(getStr("reg_user_title"), 16, 0xFF613BFE.toInt())
            list.add(
                styler.get() to {
                    Core.cleanUserCache(reason = "user list logout")
                    CoreStarter.Splash(context)
                }
            )
        }

        list.map { it.first }.showSelector(context, getStr("unsubscribes_tab_users"))
        { index -> list[index].second() }
    }
}
