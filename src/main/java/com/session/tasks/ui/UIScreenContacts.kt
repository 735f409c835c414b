/*
 * Contacts screen that lists the contacts request's cached data, grouped under letter titles, with
 * filled contacts placed ahead of the rest. handle rebuilds the list each time that request
 * reports success. onSetValue turns the cached value into rows of titles and contacts. setFilter
 * searches by contact name. The screen is reachable by the in-app url "/contacts".
 */
package com.session.tasks.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataItemTitle
import com.session.core.data.DataResultContacts
import com.session.core.interfaces.api
import com.session.core.ui.BaseRequestScreen
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.core.utils.BitmapHelper
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.Request

@Keep
class UIScreenContacts(context: Context) : BaseRequestScreen<DataResultContacts>(context), IScreenFilter, IScreenGetUrl {
    override fun getTitle(): CharSequence? = ScreenUtils.getStr("contacts")

    override fun getPlaceholder(): CharSequence? = ScreenUtils.getStr("search_contacts")

    private val listView = UIArrayRecycle(context)

    init {
        addView(listView, LPR.create().get())

        listView.setOnlyChangeAll(true)
        setEveryAttachFirst(true)
        setNeedFirstRequest(false)
    }

    override val args: Array<Any> get() = Request.Args(false)

    override val request get() = api.contactsApi.requestContacts

    override fun setFilter(s: String?) {
        // The name extractor returns null for rows that are not contacts, so only contact names
        // are matched. The last lambda marks title rows for the filter helper.
        setDefaultFilter(listView, s, { data -> (data as? DataResultContacts.DataContact)?.let { listOf(it.name) } }, ScreenUtils.getStr("no_data")) { data -> data is DataItemTitle }
    }

    override fun handle(event: Int, o: Any?) {
        super.handle(event, o)

        if (api.contactsApi.requestContacts.hasOKEvent(event))
            // Runs only on that request's OK event, when the cache is expected to be filled.
            onSetValue(api.contactsApi.requestContacts.cacheData!!)
    }


    override fun onSetValue(value: DataResultContacts) {
        val contacts = value.contacts

        // A null or empty contact list yields a single "no contacts" placeholder row.
        if (contacts == null || contacts.size == 0) {
            val list = ArrayList<Any>()

            list.add(DataItemNoDataFix(ScreenUtils.getStr("no_contacts")))

            listView.setAdapter(list)
        } else {
            val list = ArrayList<Any>()

            // Sorts in place, then reads value.contacts again so the loops walk the sorted order.
            value.sortContacts()

            val sortedContacts = value.contacts

            // Starting at '1' means the first contact gets a title unless its extracted character
            // is '1'. For example, "Anna" adds title "A", and the next "Alex" adds none.
            var currentChar = '1'

            val contactIds = ArrayList<Int>()

            // Filled contacts first, then the rest; a letter title starts each new first letter
            for (v in sortedContacts)
                if (v.isFilled) {
                    val firstChar = BitmapHelper.extractChar(v.name)

                    if (currentChar != firstChar) {
                        currentChar = firstChar

                        list.add(DataItemTitle(currentChar.toString() + "", RealSizes.d37, 14))
                    }

                    list.add(v)
                    contactIds.add(v.id)
                }

            // The second pass covers contacts whose ids were not collected above. currentChar
            // carries over from the first pass, so a letter already titled among filled contacts
            // gets a new title here unless it directly continues the last one.
            for (v in sortedContacts)
                if (!contactIds.contains(v.id)) {
                    val firstChar = BitmapHelper.extractChar(v.name)

                    if (currentChar != firstChar) {
                        currentChar = firstChar

                        list.add(DataItemTitle(currentChar.toString() + "", RealSizes.d37, 14))
                    }

                    list.add(v)
                }

            listView.setAdapter(list)
        }
    }

    /**
     * Allows in-app navigation to this screen by its url.
     */
    override fun canNavigateToInAppUrl() = true

    override fun getInAppUrl() = "/contacts"

    override fun getInAppName(): String? = null

    override fun getInAppContent(): String? = null

    override fun getIcons(): ArrayList<DataShellIcon>? = null
}
