/*
 * Provides the shared notification settings screen. A request result goes to the subclass's
 * initStateLists, and the list is then rebuilt from the push and email state. Toggling a row
 * raises ActionChangedItemSetting, and the list listener asks the subclass's applyRules whether
 * related rows were adjusted. The save button calls save, which by default only sends a back
 * event, so subclasses override it to submit changes first. The companion holds the option keys
 * the rules use and registers the row view for DataItemNotificationSettings.
 */
package com.session.notification_settings.ui

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.session.core.Events
import com.session.core.components.setRequest
import com.session.core.data.DataItemTitle
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.sendEvent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONObject
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

@Keep
abstract class BaseUIScreenNotificationSettings(
    context: Context,
    request: Request<*>
) : BaseScreen(context) {
    /**
     * Push rows stay in insertion order. Nothing in this class fills this list, so the push
     * section shows only if a subclass adds to it.
     */
    protected val stateListPush: MutableList<DataItemNotificationSettings> = ArrayList()
    /**
     * Email rows are keyed by their JSON option key, and initEmailState clears and refills the map
     * on each result.
     */
    protected val stateMapEmail: MutableMap<String, DataItemNotificationSettings> = HashMap()
    private val spaceColor = (0xFFF3F4FD).toInt()
    override fun hasSupportButton(): Boolean = false
    override fun getTitle(): CharSequence? = getStr("notification_settings_title")
    override fun getInAppUrl(): String = "/notifications/settings"

    private val listView = getUIRecycle().apply {
        isEnabled = false
        // Only rows with an option key go through applyRules, and the list refreshes only when
        // applyRules returns true.
        setActionListener(ActionChangedItemSetting) { view, position, item ->
            if (item is DataItemNotificationSettings) {
                if (item.option != null) {
                    if (applyRules(item)) {
                        refresh()
                    }
                }
            }
        }
    }

    private fun createListForAdapter(): ArrayList<Any> = ArrayList<Any>().apply {
        add(DataItemSpace(RealSizes.d8))
        // A section, its title and its trailing space appear only when its state is non-empty, so
        // an empty result yields just the top space.
        if (stateListPush.isNotEmpty()) {
            add(DataItemTitle(getStr("notification_settings_push"), -10404866).apply {
                this.color = 0
            })
            addAll(stateListPush)
            add(DataItemSpace(RealSizes.d4, spaceColor))
        }

        if (stateMapEmail.isNotEmpty()) {
            add(DataItemTitle(getStr("notification_settings_email"), -10404866).apply {
                this.color = 0
            })
            // HashMap iteration order is unstable, so rows are sorted by itemId, which keeps the
            // key order read by initEmailState.
            addAll(stateMapEmail.values.sortedWith(ItemIdComparator()))
            add(DataItemSpace(RealSizes.d16))
        }
    }

    init {
        // Основные настройки
        setClipToOutlineSafe(true)
        setBackgroundColor(Color.WHITE)
        // Each result rebuilds the state and then assigns a fresh adapter list, and cached data
        // stays visible until progress starts.
        setRequest(request, Request.EmptyArgs) { result ->
            initStateLists(result)
            listView.adapter = createListForAdapter()
        }.setShowCacheUntilProgress(true)

        getUIButton().apply {
            text = getStr("save")
            click {
                save()
            }
        }
    }

    protected abstract fun initStateLists(data: Any)
    protected abstract fun applyRules(data: DataItemNotificationSettings): Boolean

    protected open fun save() {
        Events.requestBack.sendEvent()
    }

    /**
     * Only Boolean values become rows. itemId is the key's index among all keys, so for keys a, b
     * (a string) and c, the rows get ids 0 and 2.
     */
    protected fun initEmailState(obj: JSONObject) {
        stateMapEmail.clear()
        obj.keySet().forEachIndexed { i, key ->
            try {
                val value = obj.get(key)
                if (value is Boolean) {
                    stateMapEmail[key] =
                        DataItemNotificationSettings(
                            getStr(key),
                            "notification-settings_email__$key" + "__svg",
                            value,
                            itemId = i,
                            option = key
                        )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    class ItemIdComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Both items are cast, so any other item type throws. A null itemId sorts before any
            // number under compareValues.
            return compareValues((o1 as DataItemNotificationSettings).itemId, (o2 as DataItemNotificationSettings).itemId)
        }
    }

    companion object {
        const val ActionChangedItemSetting = "UIScreenNotificationSettingsActionChangedItemSetting"

        // Пользовательские настройки
        const val IS_TASK = "is_task" // все Задачи
        const val IS_UNSUBSCRIBE_ALL = "is_unsubscribe_all" // отключить все (Пользователь)

        // Бизнес
        const val IS_TASK_BUSINESS = "is_task_business" // Задачи Бизнеса
        const val IS_ORDER_BUSINESS = "is_order_business" // заказы
        const val IS_UNSUBSCRIBE_ALL_BUSINESS =
            "is_unsubscribe_all_business" // отключить все (Бизнес)

        init {
            // Runs once with the companion, so the list can build a UIItemNotificationSettings for
            // each item of this type.
            ListVisualizer.Register(DataItemNotificationSettings::class.java, ::UIItemNotificationSettings)
        }
    }
}
