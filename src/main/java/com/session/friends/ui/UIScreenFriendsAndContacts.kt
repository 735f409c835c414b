/*
 * Builds a two-tab screen: the in-app friends list, a UIScreenFriends with no userId so it shows
 * the user's own friends and requests, and the phone book page. Both tab labels are uppercased
 * with Locale.ROOT so casing does not change with the device language.
 */
package com.session.friends.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.data.DataTab
import com.session.core.extensions.getStr
import com.session.core.ui.UITabbedScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.overlayByAppData
import java.util.Locale

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
class UIScreenFriendsAndContacts(context: Context) : UITabbedScreen(context) {
    init {
        setTabs(getTabs())
    }

    private fun getTabs() : ArrayList<DataTab> {
        val list = arrayListOf<DataTab>()
        list += DataTab().apply {
            text = getStr("friends_tab_sessia").uppercase(Locale.ROOT)
            creator = {
                UIScreenFriends(context)
            }
        }
        list += DataTab().apply {
            text = getStr("friends_tab_phone_book").uppercase(Locale.ROOT)
            creator = {
                UIPageFriendsPhoneBook(context)
            }
        }

        return list
    }

    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = "friends".overlayByAppData()

    override fun getInAppUrl(): String = "/friends_and_contacts"

    override fun getTitle(): CharSequence = getStr("friends")
}
