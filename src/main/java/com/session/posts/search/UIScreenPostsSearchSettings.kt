/*
 * Shows a screen for editing post search filters (category, sort order and how far back to search)
 * and hands the chosen filters back through callback. Every list action writes into localSettings
 * and calls setupList, which rebuilds all rows and then refreshes both buttons. Categories arrive
 * from a request, and the category row appears only once a result is in. Apply, or answering yes
 * to the unsaved-changes dialog, calls callback with localSettings. Both set validateChanges to
 * false before requesting back, so isBlockBack does not ask again.
 */
package com.session.posts.search

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.session.core.Events
import com.session.core.UIButtonGradientSmall
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.click
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.sendEvent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.RealSizes
import com.garraria.recycle.DataItemSpace
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.int
import com.garraria.updater.string
import java.text.SimpleDateFormat
import java.util.Calendar

@SuppressLint("ViewConstructor")
class UIScreenPostsSearchSettings(
    context: Context,
    private val settings: DataResultDynamic,
    private val callback: (DataResultDynamic) -> Unit
) : BaseScreen(context), IScreenOnKeyBack {
    companion object {
        const val ActionChooseCategoryId = "ActionChooseCategoryId"
        const val ActionChooseSortedBy = "ActionChooseSortedBy"
        const val ActionChooseDateFrom = "ActionChooseDateFrom"
    }

    override fun getTitle() = getStr("search_posts")

    /**
     * localSettings is the working copy that every listener and clearForm write to, while settings
     * stays the reference for change detection in checkButton and isBlockBack.
     */
    private var localSettings = settings.deepCopy()
    private var dataCategories: DataResultDynamic? = null
    private val listOfSortBy = listOf(
        DataItemChooseSomething.Variant(
            getStr("sort_by_date"), "date"
        ),
        DataItemChooseSomething.Variant(
            getStr("sort_by_comments"), "comments"
        ),
        DataItemChooseSomething.Variant(
            getStr("sort_by_likes"), "likes"
        ),
        DataItemChooseSomething.Variant(
            getStr("sort_by_rating"), "rating"
        )
    )

    @SuppressLint("SimpleDateFormat")
    private val formatter = SimpleDateFormat("yyyy-MM-dd")

    // number of days back -> title; null means no date limit
    private val listOfDateFrom = listOf(
        1 to getStr("search_date_from_day"),
        7 to getStr("search_date_from_week"),
        30 to getStr("search_date_from_month"),
        null to getStr("search_date_from_nothing")
    ).map {
        val title = it.second
        // The dates are computed once, when the screen is built: for 7 the calendar moves seven
        // days back from now and is formatted as yyyy-MM-dd. The null entry keeps a null value,
        // which stands for no date limit.
        val value = it.first?.let { dayAgo ->
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -dayAgo)
            formatter.format(calendar.time)
        }
        DataItemChooseSomething.Variant(title, value)
    }

    private val listView = getUIRecycle().apply {
        isEnabled = false

        setActionListener(ActionChooseCategoryId) { _, _, obj ->
            if(obj is DataResultDynamic.DataItemDynamic) {
                // The chosen category's id replaces category_id, and the list is rebuilt so the
                // new selection and button states show.
                localSettings.setInteger(obj.int("id"), "category_id")
                setupList()
            }
        }

        setActionListener(ActionChooseSortedBy) { _, _, obj ->
            if(obj is DataItemChooseSomething.Variant) {
                localSettings.setString(obj.value, "sort_by")
                setupList()
            }
        }

        setActionListener(ActionChooseDateFrom) { _, _, obj ->
            if(obj is DataItemChooseSomething.Variant) {
                // Choosing the no-limit option stores null here, which setupList passes on
                // unchanged, so that option shows as selected.
                localSettings.setString(obj.value, "date_from")
                setupList()
            }
        }
    }

    private val requestCategories = api.dictionaryApi.marketPlaceCategories
    init {
        // Each result, whether cached or fresh, replaces dataCategories and rebuilds the list, so
        // the category row appears once the first result arrives.
        setRequest(this, requestCategories, Request.EmptyArgs) { dataResult ->
            dataCategories = dataResult
            setupList()
        }.setShowCacheUntilProgress(true)
    }

    private val buttonApply = UIButtonGradientSmall(context).apply {
        setText(getStr("apply"))
        click {
            // This is cleared before requesting back, so that isBlockBack lets the screen close
            // without showing the save dialog.
            validateChanges = false
            sendEvent(Events.requestBack)
            callback(localSettings)
        }
    }

    private val buttonClean = UIButtonGradientSmall(context).apply {
        setText(getStr("clear"))
        setStrokeColor(0xFF999999.toInt())

        click {
            clearForm()
        }
    }

    private val frameBottom = getUIBottomFrame().apply {
        // Two equal buttons share the width left after 16-unit outer margins on both sides and a
        // 10-unit gap. For example, with a 1080 display, d16 = 48 and d10 = 30, each button is
        // (1080 - 48 - 48 - 30) / 2 = 477.
        val buttonWidth = (displayWidth - RealSizes.d16 - RealSizes.d16 - RealSizes.d10) / 2

        setBackgroundColor(0xFFFFFFFF.toInt())

        addView(
            buttonApply,
            LPR.create(buttonWidth, LPR.WRAP)
                .margins(RealSizes.d16, RealSizes.d5, 0, RealSizes.d8)
                .get()
        )

        addView(
            buttonClean,
            LPR.create(buttonWidth, LPR.WRAP)
                .right()
                .margins(0, RealSizes.d5, RealSizes.d16, RealSizes.d8)
                .get()
        )
    }

    //region button
    private fun checkButton() {
        // Change is judged by hash codes alone: Apply is enabled only when the working copy
        // differs from the incoming settings, and Clear only when it differs from the defaults.
        buttonApply.isEnabled = localSettings.hashCode() != settings.hashCode()
        buttonClean.isEnabled = localSettings.hashCode() != UIScreenPostsSearch.defaultSettings.hashCode()
    }

    private fun clearForm() {
        // Resetting replaces the working copy with defaults but reports nothing until Apply is
        // pressed.
        localSettings = UIScreenPostsSearch.defaultSettings.deepCopy()
        setupList()
    }
    //endregion

    //region list
    private fun setupList() {
        val categoryId = localSettings.int("category_id")
        val items = ArrayList<Any>()

        dataCategories?.also {
            items += DataItemChooseCategory(
                categoryId,
                it
            )
        }

        items += DataItemSpace(RealSizes.d5)

        // A missing sort_by falls back to "date", so the date option shows as selected.
        items += DataItemChooseSomething(
            ActionChooseSortedBy,
            getStr("pm_sorting_title").toUpperCase(),
            localSettings.string("sort_by") ?: "date",
            listOfSortBy
        )

        items += DataItemSpace(RealSizes.d5)

        items += DataItemChooseSomething(
            ActionChooseDateFrom,
            getStr("search_date_from_title").toUpperCase(),
            localSettings.string("date_from"),
            listOfDateFrom
        )

        items += DataItemSpace(RealSizes.d10)

        // The whole item list is rebuilt on every change rather than updated row by row.
        listView.setAdapter(items)

        checkButton()
    }
    //endregion

    private var validateChanges = true
    override fun isBlockBack(): Boolean {
        // Back is blocked only while there are unsaved edits and no exit is already under way. Yes
        // returns the edits through callback, while No leaves without calling it.
        return if(settings.hashCode() != localSettings.hashCode() && validateChanges) {
            DialogMessage.show(
                context,
                getStr("warning"),
                getStr("save_changes_question"),
                true,
                getStr("yes").toUpperCase(),
                View.OnClickListener {
                    validateChanges = false
                    sendEvent(Events.requestBack)
                    callback(localSettings)
                },
                getStr("no").toUpperCase(),
                View.OnClickListener {
                    validateChanges = false
                    sendEvent(Events.requestBack)
                }
            )

            // Returning true keeps the screen open while the dialog waits for an answer.
            true
        } else false
    }
}
