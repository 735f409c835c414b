/*
 * Supplies one settings entry that opens a dialog of task types. Picking a type builds
 * Request.Args and creates an event through RequestEventCreate while a progress indicator shows.
 * When creation finishes, a back-to-home event is fired. Options map to arguments by list index,
 * so the label list and the when branches must stay in the same order.
 */
package com.session.tasks.ui

import androidx.annotation.Keep
import com.session.core.Events
import com.session.core.data.DataResultContacts
import com.session.core.dialog.DialogArrayList
import com.session.core.dialog.showProgress
import com.session.core.interfaces.DataItemSetting
import com.session.core.interfaces.ICustomSettingsListGetter
import com.session.core.interfaces.api
import com.session.tasks.api.RequestEventCreate
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.updater.Request
import java.util.ArrayList

@Keep
class EventsSettingsList: ICustomSettingsListGetter {

    /**
     * The getter builds a new list on each access.
     */
    override val list: ArrayList<DataItemSetting>? get() = ArrayList<DataItemSetting>().apply {
        add(DataItemSetting("Создать задачу", {
            DialogArrayList(it.context).apply {
                setTitle("Создать задачу")
                val holds = ArrayList<String>().apply {
                    add("AB")
                    add("AC")
                    add("SalaryRange")
                    add("FillProfile")
                    add("UploadPhoto")
                    add("Записать приветствие")
                    add("Записать сценарий")
                }

                // The dialog height is the item count times d50, so 7 labels give 7 * d50.
                setData(holds, holds.size * RealSizes.d50)
                listView.setOnItemClick { view, i, o ->
                    val arguments = when(i) {
                        0 -> {
                            // Picks a random cached contact. Math.random() * size truncates to an
                            // index from 0 to size - 1. With no cache or no contacts the result is
                            // null, and the dialog just closes.
                            if (api.contactsApi.requestContacts.hasCache()) {
                                val contacts = (api.contactsApi.requestContacts.cacheData!! as DataResultContacts).contacts
                                if (contacts.isNotEmpty()) Request.Args(2, contacts[(Math.random() * contacts.size).toInt()].id) else null
                            } else null
                        }
                        1 -> Request.Args(1)
                        2 -> Request.Args(335)
                        3 -> Request.Args(349)
                        4 -> Request.Args(334)
                        5 -> Request.Args(377)
                        6 -> Request.Args(382)
                        else -> null
                    }

                    // The dialog hides in both branches. Event creation only runs when arguments
                    // were built.
                    if (arguments != null) {
                        hide()
                        RequestEventCreate.showProgress(arguments) {
                            EventsUtils.Event(Events.requestBackToHome)
                        }
                    } else hide()
                }
                show()
            }
        }))
    }
}
