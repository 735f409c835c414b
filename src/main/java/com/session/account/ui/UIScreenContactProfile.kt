/*
 * Shows a contact or account profile as one scrolling list of sections: header, statistics,
 * personal data, questionnaire answers, reports, task history and contacts. The base screen loads
 * a pair of results, the profile-item catalogue as data1 and the profile itself as data2.
 * onSetValue stores both, sends the task-events and reports requests, and calls setupList, which
 * rebuilds every row. handle calls setupList again when either of those follow-up requests reports
 * success, so their cached results appear once they arrive. When contact_id is set, it decides the
 * profile request, the request argument and the in-app URL ahead of account_id.
 */
package com.session.account.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import com.session.account.api.RequestAccountProfile
import com.session.account.api.RequestContactProfile
import com.session.account.api.RequestProfileItems
import com.session.account.data.DataItemProfilePersonalData
import com.session.account.data.DataItemProfileTitleImage
import com.session.account.data.DataItemStatisrics
import com.session.core.Events
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemBigTitle
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.interfaces.IReportHelper
import com.session.core.interfaces.ITasksHelper
import com.session.core.ui.BaseRequestScreen
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.DateFormats
import com.session.core.utils.PaintsSessia
import com.garraria.EventsUtils
import com.garraria.Strings
import com.garraria.modules.Helpers
import com.garraria.strings.TextUtils2
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DynamicRelativeLayout
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.PairRequest
import com.garraria.updater.Request
import java.text.SimpleDateFormat

class UIScreenContactProfile(context: Context, contact_id:Int?, account_id:Int?):BaseRequestScreen<DataPairRequest<DataResultDynamic, DataResultDynamic>>(context), IScreenGetUrl{
    companion object{
        /**
         * Key under which the "more" row view is registered with ListVisualizer; setupList also
         * uses its hashCode as that row's id.
         */
        private val SubtypeMore = "RequestEventsByContactSubtypeMore"

        init {
            // Runs once, when the companion object is first initialised, so the factory is
            // registered before any row with this subtype is drawn.
            ListVisualizer.Register(SubtypeMore) {context ->
                return@Register createSubtypeMoreItem(context)
            }
        }

        /**
         * Builds the row that opens the full task history; the click handler reads the lateinit
         * data, so setData must run before the row can be clicked.
         */
        private fun createSubtypeMoreItem(context: Context): ListVisualizer.ListItemView<DataResultDynamic.DataItemDynamic>{
            return object : DynamicRelativeLayout(context){
                internal lateinit var data:DataResultDynamic.DataItemDynamic

                override fun setData(value: DataResultDynamic.DataItemDynamic) {
                    data = value
                }

                protected override fun init(context: Context) {
                    PaintsSessia.SetAccent(textView, 14)
                    setBackgroundColor(0xFFF6F6F6.toInt())
                    textView.gravity = Gravity.CENTER
                    textView.text = "more".getStr()

                    setOnClickListener { v->
                        Helpers.get(ITasksHelper::class.java)?.openProfileTasksHistory(v.context, data.getInteger(0, "contact_id"))
                    }
                }
            }
        }
    }

    /**
     * Profile result (data2 of the pair); setupList returns without changes while this is null.
     */
    internal var data: DataResultDynamic? = null
    /**
     * Profile-item catalogue (data1 of the pair), grouped as items[i].items[k] with id and name.
     */
    internal var items: DataResultDynamic? = null
    internal var contact_id:Int? = null
    private var account_id:Int? = null
    /**
     * Null when no ITasksHelper is registered; the task history section and its event handling are
     * then skipped.
     */
    private val RequestEventsByContact: BaseRequestLimitOffsetDynamic? = Helpers.get(
            ITasksHelper::class.java)?.requestEventsByContact
    private val reportsHelper: IReportHelper? = Helpers.get(IReportHelper::class.java)
    private val RequestReports: RequestDynamic? = reportsHelper?.requestReports
    internal var listView: UISessionRequestRecycle

    init {
        this.contact_id = contact_id
        this.account_id = account_id

        // A zero id counts as absent; for example contact_id 0 with account_id 5 leaves only
        // account_id, so the account request and the "/profile/account/5" URL are used.
        if(this.account_id?:null == 0)
            this.account_id = null
        if(this.contact_id?:null == 0)
            this.contact_id = null

        setBackgroundColor(0xFFFFFFFF.toInt())
        listView = UISessionRequestRecycle(context)
        listView.setEnabled(false)
        addView(listView)
        setEveryAttachFirst(true)
        setShowCacheUntilProgress(true)
    }

    /**
     * Builds a fresh row list in fixed section order and replaces the adapter with it, so repeated
     * calls never duplicate rows.
     */
    private fun setupList(){
        val rows = ArrayList<Any>()
        val data = data?:return
        val items = items?:return

        val volume_whole_period = data.getInteger(null, "statistics", "volume_whole_period")
        val volume_last_month = data.getInteger(null, "statistics", "volume_last_month")
        val volume_current_month = data.getInteger(null, "statistics", "volume_current_month")
        val last_order_date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "statistics", "last_order_date")
        val last_event_date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "statistics", "last_event_date")

        // Фото и ФИО контакт / учетная запись
        rows.add(DataItemProfileTitleImage(data))

        // Статистика =============================================
        if(volume_whole_period != null || volume_last_month != null || volume_current_month != null || last_order_date != null || last_event_date != null) {
            // The statistics header is added only when at least one of the five values is present.
            rows.add(DataItemBigTitle(Strings.getStr("profile_statistics"), 0xFFE9D9F7.toInt()))

            if(volume_whole_period != null)
                // plurals chooses one of the three keys by count, and the localised word follows
                // the number.
                rows.add(DataItemStatisrics(Strings.getStr("profile_statistics_volume_whole_period"), volume_whole_period.toString() + " " + TextUtils2.plurals(volume_whole_period, "pot_1x", "pot_2x", "pot_5x").getStr()))

            if(volume_last_month != null)
                rows.add(DataItemStatisrics(Strings.getStr("profile_statistics_volume_last_month"), volume_last_month.toString() + " " + TextUtils2.plurals(volume_last_month, "points_count_1x", "points_count_2x", "points_count_5x").getStr()))

            if(volume_current_month != null)
                rows.add(DataItemStatisrics(Strings.getStr("profile_statistics_volume_current_month"), volume_current_month.toString() + " " + TextUtils2.plurals(volume_current_month, "points_count_1x", "points_count_2x", "points_count_5x").getStr()))

            if(last_order_date != null)
                rows.add(DataItemStatisrics(Strings.getStr("profile_statistics_last_order_date"), DateFormats.getRelativeDate(last_order_date)))

            if(last_event_date != null)
                rows.add(DataItemStatisrics(Strings.getStr("profile_statistics_last_event_date"), DateFormats.getRelativeDate(last_event_date)))
        }

        // Личные данные ==========================================
        val editable = data.getBoolean(false, "editable")!!

        // Only an editable profile gets a clickable header, which opens the edit screen with the
        // constructor ids after zero-to-null normalisation.
        if(editable)
            rows.add(DataItemBigTitle(Strings.getStr("profile_personal_data"), 0xFFE9D9F7.toInt(), View.OnClickListener {
                EventsUtils.Event(Events.toContentUI, UIScreenContactProfileEdit.Create(context, contact_id, account_id))
            }))
        else
            rows.add(DataItemBigTitle(Strings.getStr("profile_personal_data"), 0xFFE9D9F7.toInt()))

        val city = data.getString(null, "city", "name")
        if(city?:null != null)
            rows.add(DataItemProfilePersonalData(Strings.getStr("city"), city!!))

        // Uses the default locale, so month names follow the device language.
        val formatter = SimpleDateFormat("dd MMMM yyyy")

        // Prefers the connected user's birth date and falls back to the profile's own top-level
        // birth_date.
        var birth_date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "connected_account", "user", "birth_date")
        if(birth_date == null)
            birth_date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "birth_date")
        if(birth_date?:null != null)
            rows.add(DataItemProfilePersonalData("borndate".getStr(), formatter.format(birth_date)))

        val created_date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "connected_account", "user", "created_date")
        if(created_date?:null != null)
            rows.add(DataItemProfilePersonalData("profile_registration_date".getStr(), formatter.format(created_date)))

        var gender = data.getBoolean(null, "gender")
        if(gender?:null != null)
            // false shows "female" and true shows "male"; a missing value adds no row.
            rows.add(DataItemProfilePersonalData(Strings.getStr("gender"), Strings.getStr(if(!gender!!) "female" else "male")))


        // Для каждой группы анкеты - названия пунктов, выбранных в профиле
        val itemsLength = items.getLength(null, "items") ?: 0
        val profileItemsLength = data.getLength(0, "profile_items")

        // For each catalogue group, joins the names of its items whose ids occur in profile_items
        // with ", "; for example, items 3, 7 and 9 with profile ids 7 and 9 give "name7, name9".
        // Groups with no match add no row, and an id listed twice in profile_items appends its
        // name twice.
        for(i in 0 until itemsLength){
            val sb = StringBuilder()
            val innerLength = items.getLength(0, "items", i, "items")!!
            val typeName = items.getString(null, "items", i, "name")

            for(k in 0 until innerLength){
                val itemId = items.getInteger(0, "items", i, "items", k, "id")
                for(j in 0 until profileItemsLength){
                    if(itemId == data.getInteger(0, "profile_items", j, "id")) {
                        val itemValueName = items.getString("", "items", i, "items", k, "name")
                        if(sb.length > 0)
                            sb.append(", ")
                        sb.append(itemValueName)
                    }
                }
            }

            if(sb.length > 0)
                rows.add(DataItemProfilePersonalData(typeName, sb.toString()))
        }

        // Local copy that falls back to the profile's "id" when no account_id was passed.
        var account_id = this.account_id
        if(account_id == null)
            account_id = data.getInteger(null, "id")

        if(account_id != null){
            // Запрос репортов
            if(RequestReports is IListRequest)
                // Reads the report rows for this account straight from the request and drops
                // no-data placeholders; the header is added only when real rows remain.
                reportsHelper?.let {helper->
                    (RequestReports as IListRequest).getList(*helper.getArgsForAccount(account_id)).filter { it !is DataItemNoDataFix }.also { report_items->
                        if(report_items.isNotEmpty())
                            rows.add(DataItemBigTitle(Strings.getStr("reports"), 0xFFE9D9F7.toInt()))
                        rows.addAll(report_items)
                    }
                }
        }

        // Последние заказы ОЗ =====================================
        val contact_id = data.getInteger(null, "contact_id")
        // Task rows appear only once the events request has a cache for this contact; right after
        // onSetValue that cache may still be missing, and handle rebuilds the list when it
        // arrives.
        RequestEventsByContact?.let { request->
            if(contact_id != null && request.hasCache(contact_id)){
                val events = request.createList("id", contact_id)
                if(events.size > 0) {
                    rows.add(DataItemBigTitle(Strings.getStr("profile_history_tasks"), 0xFFE9D9F7.toInt()))
                    // Shows at most request.limit events.
                    rows.addAll(events.subList(0, Math.min(events.size, request.limit)))
                    // Adds the "more" row when the events fill the limit or the cache reports
                    // hasMore; with limit 5 and 7 cached events, 5 rows are shown and then "more".
                    if(events.size >= request.limit || request.getCacheData(contact_id).getBoolean(false, "hasMore")!!) {
                        val more = DataResultDynamic.DataItemDynamic()
                        more.id = SubtypeMore.hashCode()
                        more.setInteger(contact_id, "contact_id")
                        more.subtype = SubtypeMore
                        rows.add(more)
                    }
                }
            }
        }

        // Контакты =================================================
        var hasContacts = false
        // Phones come from the connected user; entries without a phone_number are skipped by the
        // continue.
        val user_phones = data.getItemsArray("phone_number", null, false, "connected_account", "user", "user_phones", "{index}")
        if(user_phones.isNotEmpty()){
            hasContacts = true
            rows.add(DataItemBigTitle("contacts".getStr(), 0xFFE9D9F7.toInt()))
            for(item in user_phones){
                rows.add(DataItemPhoneNumber(item.getString(null, "phone_number")?:continue))
            }
        }

        // The contacts header is added here only when no phone section already added it.
        data.getString(null, "connected_account", "user", "email")?.let {
            if(!hasContacts)
                rows.add(DataItemBigTitle("contacts".getStr(), 0xFFE9D9F7.toInt()))
            rows.add(DataItemEmail(it))
        }

        listView.setAdapter(rows)
    }

    /**
     * Arguments for the paired request: the catalogue parameters, then contact_id or, failing
     * that, account_id.
     */
    override val args: Array<Any> get() {
        return Request.Args(RequestProfileItems.getCacheOrRequestParams(), contact_id?:account_id)
    }

    /**
     * Contact URLs take precedence over account URLs; with neither id, an empty string is
     * returned.
     */
    override fun getInAppUrl(): String {
        contact_id?.let { contact_id->
            return "/profile/contact/$contact_id"
        }
        account_id?.let { account_id->
            return "/profile/account/$account_id"
        }
        return ""
    }

    override fun getInAppName(): String? {
        return null
    }

    override fun getInAppContent(): String? {
        return null
    }
    override fun canNavigateToInAppUrl(): Boolean {
        return true
    }

    override fun getTitle(): CharSequence {
        return Strings.getStr("profile")
    }

    override val request: PairRequest<DataResultDynamic, DataResultDynamic> get() {
        // The second request is the contact profile when contact_id is set, and the account
        // profile otherwise.
        return PairRequest("ContactProfileScreen", RequestProfileItems, if(contact_id?:null != null) RequestContactProfile else RequestAccountProfile!!)
    }

    /**
     * The base handling runs first, then the list is rebuilt when a follow-up request succeeds.
     */
    override fun handle(event: Int, data: Any?) {
        super.handle(event, data)

        if(RequestEventsByContact?.hasOKEvent(event) == true)
            setupList()
        else if(RequestReports?.hasOKEvent(event) == true)
            setupList()
    }

    /**
     * The events request uses the profile's contact_id, not the constructor field, so an account
     * profile that is linked to a contact still gets its task history.
     */
    override fun onSetValue(value: DataPairRequest<DataResultDynamic, DataResultDynamic>) {
        this.data = value.data2
        this.items = value.data1
        val contact_id = data?.getInteger(null, "contact_id")
        if(contact_id?:null != null)
            RequestEventsByContact?.Send(contact_id)
        (account_id?:data?.getInteger(null, "id"))?.let {account_id->
            reportsHelper?.let { helper ->
                RequestReports?.let { request ->
                    request.Send(*helper.getArgsForAccount(account_id))
                }
            }
        }

        // Builds the list at once with whatever is cached, so the follow-up sections may fill in
        // later through handle.
        setupList()
    }
}
