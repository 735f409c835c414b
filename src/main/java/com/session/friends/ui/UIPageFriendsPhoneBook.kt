/*
 * Phone book page that loads contacts from the contacts API into a three-column grid, grouped
 * under bold letter headers. The list hook turns each dynamic item into a phone-book friend card
 * and buckets the items by the character BitmapHelper.extractChar gives for the name, or for the
 * surname when the name is null. It sorts the buckets by key and the items inside each bucket by
 * name, then puts a header before each bucket. The page reloads when it is attached to a window,
 * and setFilter narrows the rows by text.
 */
package com.session.friends.ui

import android.content.Context
import com.session.core.AppConst
import com.session.core.data.DataItemBigTitle
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.core.utils.BitmapHelper
import com.garraria.CharsStyler
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class UIPageFriendsPhoneBook(context: Context)
    : BaseScreen (context), IScreenFilter
{
    override fun getPlaceholder(): CharSequence? {
        return getStr("search")
    }

    private val listView: UISessionRequestRecycle

    init {
        val i = getUIRecycle(this)
        i.grid = 3
        i.customGetListFunction = { it, args ->
            val result = it.getList(*args)
            if  ( result.isNotEmpty()
                  && result[0] !is DataItemNoDataFix)
            {
                val listNew = ArrayList<DataResultDynamic.DataItemDynamic>()
                result.forEach { ic ->
                    val item = ic as? DataResultDynamic.DataItemDynamic ?: return@forEach
                    item.subtype    = getCoreUiItemFriend().subtypeCardFriendPhBook
                    item.itemOffset = AppConst.GridPadding1
                    listNew.add(item)
                }

                // group contacts by the first letter of the name (or surname)
                val listBySymb = listNew.groupBy {
                    val name = it.getString(null, "name") ?: it.getString(null, "surname")
                    BitmapHelper.extractChar(name).toString()
                }

                // Keys use natural String order, so the "A" bucket comes before "B".
                val listSorted = listBySymb.toSortedMap()

                val listOut = ArrayList<Any?>()

                listSorted.onEach {
                    val title = it.key
                    val list  = it.value.sortedWith(PhoneBookNameComparator())
                    // The header holds only the letter in bold; the output alternates header,
                    // bucket, header, bucket.
                    listOut.add(DataItemBigTitle(
                        CharsStyler.create()
                            .appendBold(title).get(), -1))
                    listOut.addAll(list)
                }

                listOut
            } else result
        }

        // The contacts request takes no arguments; setData binds it once here, and later refreshes
        // reuse it.
        i.setData(getApi().contactsApi.getContactsV2, Request.EmptyArgs)
        listView = i
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }

    // Matching keys are the contact's own name and surname plus the connected user's name and
    // surname; non-DataResultDynamic rows give null. The last lambda marks letter headers for
    // setDefaultFilter, and contacts_not_found is the empty-state text.
    override fun setFilter(filter: String?) {
        setDefaultFilter(listView, filter, {
            if (it is DataResultDynamic) {
                listOf(
                    it.getString(null, "name"),
                    it.getString(null, "surname"),
                    it.getString(null, "connected_user", "name"),
                    it.getString(null, "connected_user", "surname"),
                )
            } else null
        }, getStr("contacts_not_found"), {
            it is DataItemBigTitle
        })
    }
}
