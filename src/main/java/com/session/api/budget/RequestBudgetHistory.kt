/*
 * Fetches budget history in pages over GET and turns it into one flat list for a list view. The
 * list starts with an optional balance entry taken from the billing helper's cached subscription
 * data. After that comes one title per calendar month, each followed by its entries when that
 * month is open. When the class is first initialized, the companion registers the row view for the
 * "budgethistory" subtype. getList sorts the cached items by date, groups them into month titles
 * and copies each month's open state from the titles it built on its previous call.
 */
package com.session.api.budget

import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.billing.data.DataItemBalance
import com.session.billing.data.DataItemBudgetHistoryTitle
import com.session.core.CoreConst
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.setBackgroundSafe
import com.session.core.interfaces.IBillingHelper
import com.session.core.ui.ResourceImageLayout
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.jsonobj.JSONObject
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.strings.TextUtils2
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.ListVisualizer
import java.text.SimpleDateFormat

class RequestBudgetHistory: BaseRequestLimitOffsetDynamic(){

    companion object{
        /**
         * Renders day, short month, a comma and the weekday, then the time on a second line, e.g.
         * "05 Mar, Tue\n14:30", using the default locale.
         */
        internal val dateFormat = SimpleDateFormat("dd MMM',' EE'\n'HH:mm")

        /**
         * The same key registers the row view below and tags the item copies made in getList, so
         * the two must stay equal.
         */
        val SUBTYPE_BUDGET_HISTORY = "budgethistory"

        init {
            ListVisualizer.Register(SUBTYPE_BUDGET_HISTORY) { object: BaseViewItem<DataResultDynamic.DataItemDynamic>(it){
                internal var textTitle:TextView
                internal var textNum:TextView
                internal var textDate:TextView
                internal var imageNum: ResourceImageLayout
                internal var frameNum: RelativeLayout
                init {
                    minimumHeight = RealSizes.d60

                    textTitle = TextView(it).apply {
                        setPadding(0, RealSizes.d5, 0, RealSizes.d5)
                        Paints.SetText(this, "OpenSans-SemiBold.ttf",12,-16777216)
                        // Keeps the title left of the view with id 2 (frameNum), so a long type
                        // string stops before the amount.
                        addView(this, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt())
                            .centerV()
                            .marginLeft(RealSizes.d16)
                            .leftOf(2)
                            .get())
                    }

                    frameNum = RelativeLayout(it).apply {
                        // textTitle's leftOf(2) refers to this id.
                        id = 2
                    }
                    // Putting the right margin at half the screen width minus d45 places the
                    // amount frame near the middle of the row.
                    addView(frameNum, LPR.createWrap()
                        .right()
                        .centerV()
                        .marginRight((ScreenUtils.getW() / 2 - RealSizes.d45).toInt())
                        .get())

                    textNum = TextView(it).apply {
                        // imageNum's rightOf(1) uses this id to sit right after the amount text.
                        id = 1
                        Paints.SetText(this, "OpenSans-SemiBold.ttf",16,-13523446)
                        frameNum.addView(this, LPR.createWrap()
                            .centerV()
                            .get())
                    }

                    imageNum = ResourceImageLayout(it).apply {
                        is_clear_on_detach = false
                        setOpaque(false)
                        textNum.setPadding(0, 0,0,0)

                        setResource("sessia_balance_png", false)
                        frameNum.addView(this, LPR.create(RealSizes.d28, RealSizes.d28)
                            .rightOf(1)
                            .marginLeft(RealSizes.d5)
                            .centerV()
                            .get())
                    }

                    textDate = TextView(it).apply {
                        Paints.SetText(this, "OpenSans-SemiBold.ttf",12,-16777216)
                        // Right-aligns the two lines that dateFormat produces.
                        this.gravity = Gravity.RIGHT
                        addView(this, LPR.createWrap()
                            .centerV()
                            .right()
                            .marginRight(RealSizes.d16)
                            .get())
                    }

                    this.setBackgroundSafe(DrawableLine(RealSizes.d16, RealSizes.d16))

                    setOnClickListener {

                    }
                }

                override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
                    super.onLayout(changed, left, top, right, bottom)

                    // super.onLayout lays out frameNum again on every pass, so this d10 shift to
                    // the right is applied once per layout and does not build up.
                    frameNum.offsetLeftAndRight(RealSizes.d10)
                }

                override fun setData(data: DataResultDynamic.DataItemDynamic) {
                    // A missing amount clears the text and leaves the color from the last bound
                    // row.
                    val price = data.getInteger(null ,"amount")
                    if(price != null){
                        textNum.text = TextUtils2.getPrice(price)
                        // Zero and positive amounts get one color and negative amounts another,
                        // e.g. 150 vs -20.
                        textNum.setTextColor(if (price >= 0) -10309289 else -2795707)
                    }else{
                        textNum.text = ""
                    }

                    textTitle.text = data.getString("", "type")

                    // Parses the server timestamp with a numeric zone offset. A missing or
                    // unparseable date shows an empty date text.
                    val date = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ",  "date")
                    textDate.text = date?.let { dateFormat.format(it)} ?: ""
                }
            } }
        }
    }

    fun getBudgetHistoryUrl(limit: Int, offset: Int): String {
        // E.g. limit 10 and offset 20 give "<domain>budget/history?limit=10&offset=20".
        return CoreConst.Domain() + "budget/history?limit=" + limit + "&offset=" + offset
    }

    override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String {
        // getUrl receives offset first, while getBudgetHistoryUrl takes limit first, so the
        // arguments are swapped on purpose.
        return getBudgetHistoryUrl(limit, offset);
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    init {
        // Items in the response are read from the "items" array.
        setArrayName("items", true)
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    /**
     * Month titles from the previous getList call. New titles read it to keep each month's isOpen,
     * and the field is replaced once the new titles are built.
     */
    internal var lastItems = ArrayList<DataItemBudgetHistoryTitle>()
    override fun getList(vararg args: Any?): ArrayList<*> {
        val dataItems = ArrayList<Any>()
        // The balance entry is added first, and only when the helper is registered and its
        // subscription API has cached data.
        Helpers.get(IBillingHelper::class.java)?.let {helper ->
            val subscriptionApi = helper.subscriptionApi
            subscriptionApi?.let{api ->
                (api.getCacheData() as DataResultDynamic?)?.let{
                    dataItems += DataItemBalance(it, true)
                }
            }
        }
        if (hasCache()) {
            val data = getCacheData()

            // This local list shadows the field, so the loop below names the field through
            // this@RequestBudgetHistory to read the old states.
            val lastItems = ArrayList<DataItemBudgetHistoryTitle>()

            // Grouping only compares each item with the current title, so a month forms a single
            // title only when its items sit next to each other, which the sort ensures.
            data.sort(DataResultDynamic.DateItemComparator(true,"yyyy-MM-dd'T'HH:mm:ssZ", "date"), "items")
            data.itterate("items", object: DataResultDynamic.ItemFilter {
                internal var current: DataItemBudgetHistoryTitle? = null
                // Always returns true so every item is visited. Items without a parseable date are
                // left out of all groups.
                override fun isFind(item: DataResultDynamic.DataItemDynamic, control: DataResultDynamic.IterateControl): Boolean {
                    val date = item.getDate("yyyy-MM-dd'T'HH:mm:ssZ",  "date")
                    date?.apply {
                        val yearId = year
                        val monthId = month


                        // Starts a new title when there is none yet or the year or month changes.
                        // Dates in March, March, February give two titles.
                        if (current == null || current?.month?.equals(monthId) != true || current?.year?.equals(yearId) != true) {
                            val title = DataItemBudgetHistoryTitle().also{
                                it.date = date
                                it.month = monthId
                                it.year = yearId

                                it.items = ArrayList()

                                // keep the expanded state of the month from the previous build
                                for (i in this@RequestBudgetHistory.lastItems) {
                                    if (i.year?.equals(yearId) == true) {
                                        if (i.month?.equals(monthId) == true) {
                                            // Months that were not in the previous build keep the
                                            // default isOpen.
                                            it.isOpen = i.isOpen
                                            break
                                        }
                                    }
                                }

                                lastItems += it
                            }


                            current = title
                        }

                        // The copy carries the registered subtype, so the list draws it with the
                        // row view above.
                        val item = item.copy(SUBTYPE_BUDGET_HISTORY)
                        // Inside apply, this is the date, so the id is the date's hash code and
                        // entries with the same timestamp share an id.
                        item.id = hashCode()
                        current?.items?.add(item)
                    }


                    return true
                }

            })

            this.lastItems = lastItems

            // Each title comes first, followed by its entries only when that month is open.
            for (item in lastItems) {
                dataItems += item
                if (item.isOpen) dataItems.addAll(item.items)
            }
        }

        return dataItems
    }

    override val limit: Int get() {
        // Each page requests 10 items.
        return 10
    }

    override fun isIdEqual(dataNew: JSONObject, dataOld: JSONObject): Boolean {
        return try {
            // Records count as the same when their date strings match. Any exception while reading
            // them counts as equal.
            dataNew.getString("date") == dataOld.getString("date")
        }catch (ignored: Exception){
            true
        }
    }
}
