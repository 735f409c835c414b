/*
 * Edits the profile of a contact or, when no contact id is given, of the account, then sends the
 * edits back. request describes a two-part request, and onSetValue turns its results into rows in
 * listView. handle patches the city row when a city is picked elsewhere. saveProfile reads the
 * rows back into JSON and posts it to the same contact or account endpoint. isBlock keeps back
 * navigation behind a save-or-discard dialog until a save succeeds or the user chooses to discard.
 */
package com.session.account.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import com.session.account.api.RequestAccountProfile
import com.session.account.api.RequestContactProfile
import com.session.account.api.RequestProfileItems
import com.session.account.data.DataItemButton
import com.session.account.data.edit.DataItemBirthDate
import com.session.account.data.edit.DataItemCity
import com.session.account.data.edit.DataItemGender
import com.session.account.data.edit.DataItemTitleImage
import com.session.core.Events
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemBigTitle
import com.session.core.data.DataItemCheck
import com.session.core.data.DataResultCities
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.getStr
import com.session.core.sendEvent
import com.session.core.ui.BaseRequestScreen
import com.session.core.ui.UIScreenError
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.utils.DateFormats
import com.garraria.Logger
import com.garraria.Strings
import com.garraria.updater.DataMultiRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.JsonBuilder
import com.garraria.updater.MultiRequest
import com.garraria.updater.Request
import java.util.Locale

class UIScreenContactProfileEdit private constructor(context: Context, internal var contact_id: Int?, private var account_id: Int?, internal var callback: SaveCallback2?) : BaseRequestScreen<DataMultiRequest>(context), IScreenOnKeyBack, IScreenGetUrl {
    /**
     * While isBlock is true, the dialog is shown and true is returned at once, because the
     * dialog's handlers run later. "Yes" saves, and the save's success handler goes back. "No"
     * clears isBlock before requesting back, so the second back press passes through.
     */
    override fun isBlockBack(): Boolean {
        if (isBlock) {
            DialogMessage(context).setMessage(getStr("warning"), getStr("profile_return_question"), false, getStr("yes").uppercase(Locale.getDefault()), {
                saveProfile()
            }, getStr("no").uppercase(Locale.getDefault()), {
                isBlock = false
                sendEvent(Events.requestBack)
            }).show()
        }
        return isBlock
    }

    companion object {
        /**
         * Any exception thrown during construction is logged and replaced by an error screen, so
         * the caller always gets a View.
         */
        fun Create(context: Context, contactId: Int?, accountId: Int?, callback: SaveCallback2): View {
            return try {
                UIScreenContactProfileEdit(context, contactId, accountId, callback)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }

        /**
         * Without a callback, a successful save only clears the block and navigates back.
         */
        fun Create(context: Context, contactId: Int?, accountId: Int?): View {
            return try {
                UIScreenContactProfileEdit(context, contactId, accountId, null)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }

    interface SaveCallback2 {
        fun onSave()
    }

    /**
     * True until a save succeeds or the user discards, and read by isBlockBack to hold back
     * navigation.
     */
    var isBlock = true

    internal var listView: UISessionRequestRecycle

    init {
        setBackgroundColor(Color.WHITE)


        listView = UISessionRequestRecycle(context)
        listView.isEnabled = false
        addView(listView)

    }


    override val request: Request<DataMultiRequest> get() {
        // onSetValue depends on this order: result 0 is the catalogue of profile item groups, and
        // result 1 is the contact or account profile.
        return MultiRequest("ContactProfileEditScreen", RequestProfileItems, if (contact_id != null) RequestContactProfile else RequestAccountProfile)
    }

    override fun onSetValue(value: DataMultiRequest) {

        val adapter = ArrayList<Any>()

        val accountResult = value.results[1] as DataResultDynamic
        val items = value.results[0] as DataResultDynamic

        adapter.add(DataItemTitleImage(accountResult))
        adapter.add(DataItemBigTitle(Strings.getStr("profile_personal_data"), 0xffe9d9f7.toInt()))

        // A missing or unparsable date reaches the row as whatever getDate returns for it, and
        // saveProfile skips a null date.
        adapter.add(DataItemBirthDate(accountResult.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "birth_date")))
        val cityName = accountResult.getString(null, "city", "name")
        val cityId = accountResult.getInteger(null, "city", "id")
        // Either value may be null here; saveProfile sends the city only once an id is present.
        adapter.add(DataItemCity(cityName, cityId))

        // A missing gender field reads as false.
        adapter.add(DataItemGender(accountResult.getBoolean(false, "gender")!!))


        val groupCount = items.getLength(null, "items")
        val profileItemsCount = accountResult.getLength(null, "profile_items")
        if (null != groupCount && groupCount > 0) {
            var i = 0
            // Pre-increment runs i from 1 to groupCount, so i - 1 indexes groups from 0; with 3
            // groups the indices are 0, 1 and 2.
            while (++i <= groupCount) {
                val name = items.getString("", "items", i - 1, "name")
                // Defaults to true, so groups without the flag get independent checks with a null
                // shared list.
                val multiselect = items.getBoolean(true, "items", i - 1, "multiselect")!!

                adapter.add(DataItemBigTitle(name, 0xfff5faff.toInt()))

                // single-select groups share one list so the checks can exclude each other
                var list: ArrayList<DataItemCheck>? = if (false == multiselect) ArrayList<DataItemCheck>() else null

                val itemsCount = items.getLength(null, "items", i - 1, "items")
                if (null != itemsCount && itemsCount > 0) {
                    var j = 0
                    while (++j <= itemsCount) {
                        val itemName = items.getString("", "items", i - 1, "items", j - 1, "name")
                        val id = items.getInteger(0, "items", i - 1, "items", j - 1, "id")
                        // checked when the profile already holds this item id
                        var value: Boolean = false
                        if (null != profileItemsCount && profileItemsCount > 0) {
                            var z = 0
                            // Linear scan of the profile's items for every catalogue item. The
                            // cost is groups × items × profile items comparisons.
                            while (++z <= profileItemsCount) {
                                val profileItemId = accountResult.getInteger(-1, "profile_items", z - 1, "id")
                                if ((profileItemId) == (id)) {
                                    value = true
                                    break
                                }
                            }
                        }

                        // The same list object is passed to every check in one single-select group
                        // and also collects them. In multiselect groups it is null.
                        val check = DataItemCheck(id, itemName, value, list)
                        list?.add(check)
                        adapter.add(check)
                    }
                }

            }
        }

        adapter.add(DataItemButton(getStr("save"), View.OnClickListener { saveProfile() }))

        listView.setAdapter(adapter)
    }

    /**
     * Reacts only to eventSetCity carrying a DataCity and ignores other payloads. It copies the
     * city into every DataItemCity row and refreshes each one through listView.update.
     */
    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)

        if (Events.eventSetCity == eventId) {

            val city = data as? DataResultCities.DataCity

            city?.let {

                val adapter = listView.getAdapter()

                adapter.forEach {
                    (it as? DataItemCity)?.let {
                        it.id = city.id
                        it.name = city.name
                        listView.update(it)
                    }
                }

            }

        }


    }

    /**
     * Walks the rows in list order into a "profile" object. The birth date is written as
     * Year_Month_Day, the city only when it has an id, and gender as 1 or 0. The ids of checked
     * items go into "profile_items", an array opened at the first checked item, so the key is
     * absent when nothing is checked.
     */
    private fun saveProfile() {

        val builder = JsonBuilder.create()

        val adapter = listView.getAdapter()

        var array = false

        builder.`object`("profile")
        adapter.forEach {
            when (it) {
                is DataItemBirthDate -> {
                    it.date?.let {
                        builder["birth_date"] = DateFormats.Year_Month_Day.format(it)
                    }
                }
                is DataItemCity -> {
                    it.id?.let {
                        builder.set("city", it)
                    }
                }
                is DataItemGender -> {
                    builder.set("gender", if (it.value) 1 else 0)
                }
                is DataItemCheck -> {
                    if (it.value) {
                        if (!array) {
                            builder.array("profile_items")
                            array = true
                        }
                        builder.add(it.id)
                    }
                }
            }
        }


        // Copied to a local because the property is a mutable var, and Kotlin cannot smart-cast it
        // after the null check.
        val contact_id = this.contact_id
        val request: RequestDynamic = if (contact_id != null) RequestContactProfile else RequestAccountProfile
        // Sends to the contact id if present, otherwise to the account id. On success it notifies
        // the callback, lifts the back block, and then navigates back.
        request.showProgress(Request.Args(contact_id ?: account_id, builder.toString())) {
            callback?.onSave()
            isBlock = false
            sendEvent(Events.requestBack)
        }


    }

    override fun getTitle(): CharSequence {
        return Strings.getStr("profile")
    }

    override fun canNavigateToInAppUrl(): Boolean = true

    /**
     * The contact path wins over the account path. With both ids null the URL contains the literal
     * segment "null".
     */
    override fun getInAppUrl(): String {
        contact_id?.let {
            return "/profile/contact/${it}/edit"
        }
        account_id?.let {
            return "/profile/account/${it}/edit"
        }
        return "/profile/null/edit"
    }

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun getInAppName(): String? = null

    override fun getInAppContent(): String? = null

    /**
     * Combines the profile-items cache-or-request parameters with the contact id, or the account
     * id when there is no contact.
     */
    override val args: Array<Any> get() = Request.Args(RequestProfileItems.cacheOrRequestParams, contact_id ?: account_id)
}
